package evtetix.api;

import org.b.a.a.i_2;
import org.b.a.a.m;

@i_2(ignoreUnknown = true)
public class Nonce {

    /**
     * There is no setter or default, so value stays null until mapped from a response.
     */
    @m("value")
    private String value;

    public String getValue() {
        return value;
    }
}
