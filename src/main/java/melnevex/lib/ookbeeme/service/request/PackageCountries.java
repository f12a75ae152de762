package melnevex.lib.ookbeeme.service.request;

import java.util.ArrayList;
import java.util.List;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Starts as an empty list, and the getter returns the field itself.
 */
@i_2(ignoreUnknown = true)
public class PackageCountries  {

    @m("packageCountries")
    private List<String> packageCountries = new ArrayList<String>();


    public List<String> getPackageCountries() {
        return packageCountries;
    }


}
