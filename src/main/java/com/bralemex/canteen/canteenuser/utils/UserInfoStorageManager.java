/*
 * Keeps the user's profile and login state as strings in one private SharedPreferences file
 * through a lazily created singleton. Each save opens an editor, writes one key and commits
 * synchronously; each get returns the stored value or an empty string when the key is absent, so
 * callers cannot tell a missing value from a stored empty one. The password pair is the exception:
 * saving removes the key instead of writing it.
 */
package com.bralemex.canteen.canteenuser.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储用户信息
 */
public class UserInfoStorageManager {

    /**
     * Private so instances only come from instance().
     */
    private UserInfoStorageManager() {
    }

    /**
     * synchronized keeps two threads from each creating an instance on the first call.
     */
    public static synchronized UserInfoStorageManager instance() {
        if (userInfoManager == null) {
            userInfoManager = new UserInfoStorageManager();
        }
        return userInfoManager;
    }

    /**
     * All keys live in the USER_INFO file; MODE_PRIVATE limits it to this app.
     */
    public SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(UserInfoStorageManager.USER_INFO,
                Context.MODE_PRIVATE);
    }

    private static UserInfoStorageManager userInfoManager;
    public static final String USER_INFO = "canteen_user_info";

    //密码不存到本机(没有地方读它，明文会随备份泄露)，只清掉以前存下的
    public void saveLogin_pwd(Context context, String login_pwd) {
        // The password argument is ignored; only the removal happens, and commit's result is not
        // checked.
        getSP(context).edit().remove("login_pwd").commit();
    }

    public String getLogin_pwd(Context context) {
        // Returns "" once saveLogin_pwd has run, otherwise whatever value is still stored under
        // the key.
        return getSP(context).getString("login_pwd", "");
    }

    public void saveEmail(Context context, String email) {
        // commit writes to disk before returning, so it blocks the calling thread; the boolean it
        // returns is dropped here and in every other save.
        getSP(context).edit().putString("email", email).commit();
    }

    public String getEmail(Context context) {
        return getSP(context).getString("email", "");
    }

    public void saveUser_Name(Context context, String user_name) {
        getSP(context).edit().putString("user_name", user_name).commit();
    }

    public String getUser_Name(Context context) {
        return getSP(context).getString("user_name", "");
    }

    public void saveNick_Name(Context context, String nick_name) {
        getSP(context).edit().putString("nick_name", nick_name).commit();
    }

    public String getNick_Name(Context context) {
        return getSP(context).getString("nick_name", "");
    }

    public void saveReal_Name(Context context, String real_name) {
        getSP(context).edit().putString("real_name", real_name).commit();
    }

    public String getReal_Name(Context context) {
        return getSP(context).getString("real_name", "");
    }

    public void saveSex(Context context, String sex) {
        getSP(context).edit().putString("sex", sex).commit();
    }

    public String getSex(Context context) {
        return getSP(context).getString("sex", "");
    }

    public void saveBirthday(Context context, String birthday) {
        getSP(context).edit().putString("birthday", birthday).commit();
    }

    public String getBirthday(Context context) {
        return getSP(context).getString("birthday", "");
    }

    public void savePhoto(Context context, String photo) {
        getSP(context).edit().putString("photo", photo).commit();
    }

    public String getPhoto(Context context) {
        return getSP(context).getString("photo", "");
    }

    public void saveUser_id(Context context, String user_id) {
        getSP(context).edit().putString("user_id", user_id).commit();
    }

    public String getUser_id(Context context) {
        return getSP(context).getString("user_id", "");
    }

    public void saveIs_Login(Context context, String is_login) {
        // Login state is a string, not a boolean, so callers compare the exact text they stored;
        // an absent key reads as "".
        getSP(context).edit().putString("is_login", is_login).commit();
    }

    public String getIs_Login(Context context) {
        return getSP(context).getString("is_login", "");
    }

    public void saveTelephone(Context context, String telephone) {
        getSP(context).edit().putString("telephone", telephone).commit();
    }

    public String getTelephone(Context context) {
        return getSP(context).getString("telephone", "");
    }

}
