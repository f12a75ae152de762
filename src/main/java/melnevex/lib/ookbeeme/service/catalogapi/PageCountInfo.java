package melnevex.lib.ookbeeme.service.catalogapi;

import java.io.Serializable;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Read-only holder; pageCount stays 0 unless filled through the field.
 */
@i_2(ignoreUnknown = true)
public class PageCountInfo implements Serializable{

    @m("pageCount")
    private int pageCount;

    public int getPageCount() { return pageCount; }

}
