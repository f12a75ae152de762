/*
 * Describes a catalog category read from JSON: id, subcategory count, icon and image URLs and
 * name. The string fields start empty, and the parent id can be set by callers.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {

  @JsonProperty("id")
  private int id;
  @JsonProperty("subcategoryCount")
  private int subcategoryCount;
  @JsonProperty("iconUrl")
  private String iconUrl = "";
  @JsonProperty("imageUrl")
  private String imageUrl = "";

  /**
   * Defaults to 0; within this class only setParentId changes it.
   */
  private int parentId;

  public int getParentId() {
    return parentId;
  }

  public void setParentId(int parentId) {
    this.parentId = parentId;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The empty default holds only until setName or a JSON null overwrites it, so getName can still
   * return null.
   */
  @JsonProperty("name")
  private String name = "";

  public int getSubcategoryCount() {
    return subcategoryCount;
  }


  public String getIconUrl() {
    return iconUrl;
  }

  public int getId() {
    return id;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getName() {
    return name;
  }


}
