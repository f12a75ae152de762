/*
 * Holds the country strings from the packageCountries key. The list starts empty, so it exists
 * even when the key is missing.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageCountries  {

    @JsonProperty("packageCountries")
    private List<String> packageCountries = new ArrayList<String>();


    public List<String> getPackageCountries() {
        return packageCountries;
    }


}
