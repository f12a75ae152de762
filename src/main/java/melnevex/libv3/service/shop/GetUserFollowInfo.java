/*
 * Holds one followed entry as Jackson reads it through the annotated private fields: a numeric id,
 * the type number, a code and a name, with unknown keys ignored. The setters let callers fill or
 * change an entry outside JSON reading, and being Serializable it can be stored or passed whole by
 * Java serialization.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One thing the user follows. Types: 1 book category, 2 magazine category, 3 author, 4 publisher.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserFollowInfo implements Serializable {
    @JsonProperty("id")
    private int id;
    @JsonProperty("type")
    private int type;
    @JsonProperty("code")
    private String code;
    @JsonProperty("name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
