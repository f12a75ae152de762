/*
 * Holds an array of int ids, starting as an empty array instead of null.
 */
package melnevex.lib.ookbeeme.service.ids;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IdList {

    private int[] ids = new int[0];

    public int[] getIds() {
        return ids;
    }
}
