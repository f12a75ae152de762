/*
 * Records each step of a purchase flow as a row in a local ORMLite table and reports it to a
 * remote purchase log. A step is built with with(), which combines content and product details
 * with the signed-in user's name and numeric id. logToServer then stamps the time, assigns an
 * order index, saves the row and sends it asynchronously through the spice manager. When the
 * server confirms the entry was saved, the row is marked as logged and saved again.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.Serializable;

import melnevex.lib.DeviceIdHelper;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.ui.item.source.ContentItem;

@DatabaseTable(tableName = "UserPurchaseLogInfo")
public class UserPurchaseLogInfo implements Serializable {
    /**
     * Default timeStamp for new rows, replaced with the current time by logToServer.
     */
    private final static String dummyTimeStamp = "2010-03-01T00:00:00Z";
    /**
     * Static and public, so it is shared by every instance. A USER_CLICK_BUY_BUTTON step resets it
     * to 1 and any other step raises it by 1, so steps must be logged in flow order.
     */
    public static int ORDER_INDEX = 1;

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;
    @DatabaseField
    private String timeStamp = dummyTimeStamp;
    @DatabaseField
    private int orderIndex = 1;
    /**
     * Becomes true only after the server reports the entry saved, and the row is then rewritten.
     */
    @DatabaseField
    private boolean isLoggedToServer;
    @DatabaseField
    private String userName = "";
    @DatabaseField
    private int melnevexNumbericId;
    @DatabaseField
    private String actionCode;
    /**
     * Set by the private constructor to 1 for books, 2 for magazines and newspapers, and 3 for
     * audio; any other content type leaves 0.
     */
    @DatabaseField
    private int contentType;
    /**
     * Only audio sets contentId; every other type sets contentCode instead.
     */
    @DatabaseField
    private int contentId;
    @DatabaseField
    private String contentCode;
    @DatabaseField
    private String productId;
    @DatabaseField
    private String receipt;
    @DatabaseField
    private String serviceResult;
    @DatabaseField
    private int resultCode;
    @DatabaseField
    private String message;


    public enum ActionCode {
        USER_CLICK_BUY_BUTTON("USER_CLICK_BUY_BUTTON"),

        //Send before call canPurchase() and after get result.
        BEFORE_CANPURCHASE("BEFORE_CANPURCHASE"),
        RESPONSE_CANPURCHASE("RESPONSE_CANPURCHASE"),

        //Send before call purchase to play
        BEFORE_REQUEST_PURCHASE_PLAYSTORE("BEFORE_REQUEST_PURCHASE_PLAYSTORE"),
        RESPONSE_FROM_PLAYSTORE("RESPONSE_FROM_PLAYSTORE"),

        //Send before call redeem to get content.
        BEFORE_USER_REDEEM("BEFORE_USER_REDEEM"),
        RESPONSE_REDEEM("RESPONSE_REDEEM");

        private String strValue;

        ActionCode(String strValue) {
            this.strValue = strValue;
        }

        public String getStrValue() {
            return strValue;
        }
    }

    public UserPurchaseLogInfo() {

    }

    /**
     * Needs the user manager to return a user with a profile, because both are dereferenced
     * directly.
     */
    private UserPurchaseLogInfo(ContentItem mContentItem, String mProductId, ActionCode mActionCode) {
        ContentType mContentType = mContentItem.getContentType();

        if (mContentType == ContentType.AUDIO) {
            // A non-numeric audio issue code makes parseInt throw NumberFormatException.
            this.contentId = Integer.parseInt(mContentItem.getIssueCode());
            this.contentType = 3;
        } else {
            this.contentCode = mContentItem.getIssueCode();
            if (mContentType == ContentType.BOOK) {
                this.contentType = 1;
            } else if (mContentType == ContentType.MAGAZINE || mContentType == ContentType.NEWSPAPER) {
                this.contentType = 2;
            }
        }

        this.productId = mProductId;
        // Starts at 200 with an empty message; logResponseToServer overwrites both.
        this.resultCode = 200;
        this.message = "";

        //userName
        this.userName = ServiceLocator.getInstance().getUserManager().getUser().getUserName();
        this.melnevexNumbericId = ServiceLocator.getInstance().getUserManager().getUser().getProfile().getNumericId();

        //Action code
        this.actionCode = mActionCode.getStrValue();

    }


    /**
     * The new step is not saved or sent until logToServer is called.
     */
    public static UserPurchaseLogInfo with(ContentItem mContentItem, String mProductId, ActionCode mActionCode) {
        return new UserPurchaseLogInfo(mContentItem, mProductId, mActionCode);
    }

    public String getActionCode() {
        return actionCode;
    }

    public int getContentType() {
        return contentType;
    }

    public boolean isBook() {
        return contentType == 1;
    }

    public boolean isMagazine() {
        return contentType == 2;
    }

    public boolean isAudio() {
        return contentType == 3;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentId() {
        return contentId;
    }

    public String getContentCode() {
        return contentCode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getReceipt() {
        return receipt;
    }

    public UserPurchaseLogInfo setReceipt(String receipt) {
        this.receipt = receipt;

        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getServiceResult() {
        return serviceResult;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setIsLoggedToServer(boolean isLoggedToServer) {
        this.isLoggedToServer = isLoggedToServer;
    }

    public boolean isLoggedToServer() {
        return this.isLoggedToServer;
    }

    public String getUserName() {
        return userName;
    }

    public int getMelnevexNumbericId() {
        return melnevexNumbericId;
    }

    /**
     * Saves the row locally before the network call, so the step is kept even if the request
     * fails.
     */
    public void logToServer() {
        this.timeStamp = DeviceIdHelper.getCurrentTimeStamp();

        // Example: a buy click sets the counter to 1, BEFORE_CANPURCHASE then gets 2 and
        // RESPONSE_CANPURCHASE gets 3, and the next buy click restarts at 1.
        if (getActionCode().equalsIgnoreCase(ActionCode.USER_CLICK_BUY_BUTTON.getStrValue())) {
            this.ORDER_INDEX = 1;
        } else {
            this.ORDER_INDEX += 1;
        }

        this.orderIndex = this.ORDER_INDEX;

        createOrUpdateToDatabase();

        //Log to server
        logToServer(AppConfig.APP_KEY, ServiceLocator.getInstance().getUserManager().getUser().getProfile().getNumericId());
    }

    /**
     * With RESPONSE_REDEEM and isSuccess true, the message becomes "RESPONSE_REDEEM is success";
     * the step then goes through logToServer, so it also advances the order index.
     */
    public void logResponseToServer(int resultCode, boolean isSuccess) {
        setResultCode(resultCode);

        String message = isSuccess ? "success" : "fail";
        setMessage(getActionCode() + " is " + message);

        logToServer();
    }

    /**
     * The request runs asynchronously, and failures are ignored, which leaves isLoggedToServer
     * false.
     */
    private void logToServer(String appKey, int userKey) {
        AppConfigHolder.getInstance().getServiceManager().getSpiceManager().execute(
                AlacarteClientService.INSTANCE.getPurchaseApi().requestUserPurchaseLog(this, appKey, userKey),
                new RequestListener<ApiResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(ApiResult apiResult) {
                // Marks and re-saves the row only when the result reports success and its data
                // says the entry was saved.
                if (apiResult != null && apiResult.isSuccess() && apiResult.getData().isSaved()) {
                    //Modify database
                    UserPurchaseLogInfo.this.setIsLoggedToServer(true);
                    UserPurchaseLogInfo.this.createOrUpdateToDatabase();
                }
            }
        });
    }

    /**
     * createOrUpdate inserts when no row with this id exists and updates otherwise. Returns true
     * if either happened, or false after printing any exception.
     */
    public boolean createOrUpdateToDatabase() {
        Dao.CreateOrUpdateStatus status;
        try {
            status = OrmUserPurchaseLogDbManager.INSTANCE.getHelper().getUserPurchaseInfoDao().createOrUpdate(this);
            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the number of rows removed, which is 0 if the delete threw.
     */
    public int deleteFromDatabase() {
        int rowsRemoved = 0;
        try {
            rowsRemoved = OrmUserPurchaseLogDbManager.INSTANCE.getHelper().getUserPurchaseInfoDao().delete(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowsRemoved;
    }
}
