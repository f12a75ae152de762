/*
 * Turns JSON text holding an array of issue records into a list typed as MagazineIssueInfo,
 * reading each element as MetaMagazineIssueInfo.
 */
package melnevex.lib.task;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * Converts the library files kept on the device.
 */
public class JsonConverter {

    /**
     * Reads a JSON array of issues.
     */
    public static class ListConverter {

        /**
         * A fresh mapper per call ignores unknown fields. Any failure, from bad JSON to a type
         * mismatch, comes back as JsonConvertException wrapping the cause.
         */
        public List<MagazineIssueInfo> parse(String json) throws JsonConvertException {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                List<MetaMagazineIssueInfo> issues = mapper.readValue(json,
                        TypeFactory.defaultInstance().constructCollectionType(List.class, MetaMagazineIssueInfo.class));
                // Copying into a new list returns the records, read as MetaMagazineIssueInfo,
                // under the wider element type.
                return new ArrayList<MagazineIssueInfo>(issues);
            } catch (Exception e) {
                throw new JsonConvertException(e);
            }
        }
    }

    public ListConverter listConverter() {
        return new ListConverter();
    }
}
