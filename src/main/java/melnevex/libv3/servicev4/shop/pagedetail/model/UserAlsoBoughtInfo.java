/*
 * One also-bought item, parsed by Jackson with unknown properties ignored. It exposes the item's
 * display fields and a single code chosen from whichever identifier the item carries.
 */
package melnevex.libv3.servicev4.shop.pagedetail.model;

import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAlsoBoughtInfo {

    @JsonProperty("bookCode")
    private String bookCode;

    @JsonProperty("description")
    private String description;

    @JsonProperty("headCode")
    private String headCode;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    @JsonProperty("issueCode")
    private String issueCode;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("title")
    private String title;

    /**
     * -404 marks an item whose JSON has no "id". Jackson keeps the initial value when the key is
     * absent, and getCode relies on that.
     */
    @JsonProperty("id")
    private int audioId=-404;

    private String getBookCode() {
        return bookCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    private int getAudioId() {
        return audioId;
    }

    /**
     * Returns the first identifier present: an id other than -404, then a non-empty bookCode, then
     * a non-empty issueCode, otherwise "". For example, id 12 with bookCode "B1" gives "12", and
     * no id with bookCode "" and issueCode "I7" gives "I7".
     */
    public String getCode(){
      if(audioId!=-404){
        return String.valueOf(audioId);
      }else if(!TextUtils.isEmpty(bookCode)){
        return bookCode;
      }else if(!TextUtils.isEmpty(issueCode)){
        return issueCode;
      }else{
        return "";
      }
    }

    public String getHeadCode() {
        return headCode;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }
}
