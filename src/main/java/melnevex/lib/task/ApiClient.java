package melnevex.lib.task;

import org.codehaus.jackson.map.type.TypeFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.FileInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;

/**
 * The issue and file calls of the older library screens, sent for the current user of ApiFactory
 * with its saved token.
 */
public class ApiClient {

    /** One entry of a file request: which files of an issue, of which type and format. */
    public JSONObject createFileRequest(List<String> fileIds, String fileType, String format, int revision) {
        JSONObject request = new JSONObject();
        try {
            request.put("fileIds", new JSONArray(fileIds));
            request.put("fileType", fileType);
            request.put("format", format);
            request.put("revision", revision);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return request;
    }

    /** The download URLs of the requested files of an issue. */
    public ApiCall<List<FileInfo>> getFiles(String issueCode, List<JSONObject> requests) {
        List<Map<String, Object>> body = new ArrayList<Map<String, Object>>();
        for (JSONObject request : requests) {
            body.add(toMap(request));
        }
        ApiFactory factory = ApiFactory.getInstance();
        return new JsonCall<List<FileInfo>>("POST", factory.userUrl("/issues/" + issueCode + "/files"), body,
                TypeFactory.defaultInstance().constructCollectionType(List.class, FileInfo.class), factory.getPreferences().getToken());
    }

    /** One page of the issues of a title, newest first. */
    public ApiCall<List<MetaMagazineIssueInfo>> requestIssues(String primaryKey, String secondaryKey, int limit, int offset) {
        return issueCall("/issues?primary=" + primaryKey + "&secondary=" + secondaryKey + "&limit=" + limit + "&offset=" + offset);
    }

    /** One page of the issues in one of the user's libraries. */
    public ApiCall<List<MetaMagazineIssueInfo>> requestLibraryIssues(String library, String filter, int limit, int offset) {
        return issueCall("/libraries/" + library + "/issues?filter=" + filter + "&limit=" + limit + "&offset=" + offset);
    }

    private ApiCall<List<MetaMagazineIssueInfo>> issueCall(String path) {
        ApiFactory factory = ApiFactory.getInstance();
        return new JsonCall<List<MetaMagazineIssueInfo>>("GET", factory.userUrl(path), null,
                TypeFactory.defaultInstance().constructCollectionType(List.class, MetaMagazineIssueInfo.class), factory.getPreferences().getToken());
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<?> keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.opt(i));
                }
                value = list;
            }
            map.put(key, value);
        }
        return map;
    }
}
