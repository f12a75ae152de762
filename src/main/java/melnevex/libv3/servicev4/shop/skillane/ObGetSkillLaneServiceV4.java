package melnevex.libv3.servicev4.shop.skillane;

import android.net.Uri;

import melnevex.lib.task.ApiUrls;
import melnevex.libv3.service.shop.ObGetWidgetV2;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;

/**
 * Reads the detail of one SkillLane course: ".../app/{appcode}/skilllane/course/{code}", or the
 * course's link URL as it is when the code is one (the links of shop cells and library items).
 */
public class ObGetSkillLaneServiceV4 extends ObGetWidgetV2<DetailSkillLaneRequestResultServiceV4> {
    public ObGetSkillLaneServiceV4(String code, String appcode, boolean isMatureContent) {
        super(code.startsWith("http") ? code : Uri.parse(ApiUrls.getShopV4Url()).buildUpon().appendPath("app").appendPath(appcode)
                        .appendPath("skilllane").appendPath("course").appendPath(code).build().toString(),
                DetailSkillLaneRequestResultServiceV4.class, appcode, isMatureContent);
    }
}
