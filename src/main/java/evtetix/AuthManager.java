/*
 * Holds the single process-wide user session and writes it to storage when it changes. getInstance
 * lazily creates the one AuthManager, and RestRequest reads its session to set the Authorization
 * header. saveSession reports the user through ApiFactory and, when a token exists, stores the
 * access token in a file and in preferences. The user file is written last.
 */
package evtetix;

import evtetix.api.UserProfile;
import evtetix.api.UserSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import melnevex.lib.config.AppConfig;
import melnevex.lib.task.ApiFactory;

public class AuthManager {

    private static AuthManager instance;

    public static AuthManager getInstance() {
        if (instance == null) instance = new AuthManager();
        return instance;
    }

    /**
     * Starts signed out: a null token makes isLoggedIn false, and RestRequest then sends no
     * Authorization header.
     */
    private UserSession session = new UserSession(null, new UserProfile());

    public UserSession getSession() {
        return session;
    }

    public boolean isLoggedIn() {
        return session.getToken() != null;
    }

    /**
     * The new session is set first, so later requests use it even if a step below throws.
     * Integer.parseInt throws NumberFormatException when the numeric id is not a decimal integer;
     * AccessToken2's JSON default of "-1" parses to -1.
     */
    public void saveSession(UserSession session, boolean isSaved) {
        this.session = session;
        // getUsername never returns null and falls back to Guest, so for that name and isSaved
        // true the record is "Guest|||true".
        String strData = session.getProfile().getUsername() + "|||" + isSaved;
        if (session.getToken() == null) {
            // Without a token, the call passes -404 as the numeric id.
            ApiFactory.getInstance().updateUser(session.getProfile().getUsername(), -404, isSaved);
        } else {
            ApiFactory.getInstance().updateUser(session.getProfile().getUsername(), Integer.parseInt(session.getToken().getAccountNumericId()), isSaved);
            writeTokenFile(session.getToken().getAccessToken().getBytes());
            ApiFactory.getInstance().getPreferences().saveToken(session.getToken().getAccessToken());

        }

        writeUserFile(strData.getBytes());
    }

    /**
     * Overwrites user.txt in the storage directory. Open, write and close errors are printed and
     * not thrown, so the caller cannot tell that a write failed.
     */
    private void writeUserFile(byte[] contentByte) {
        File newFile = new File(AppConfig.getStorageDir(), "user.txt");
        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            try {
                fos.write(contentByte);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void writeTokenFile(byte[] contentByte) {
        File newFile = new File(AppConfig.getStorageDir(), "token.txt");
        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            try {
                fos.write(contentByte);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
