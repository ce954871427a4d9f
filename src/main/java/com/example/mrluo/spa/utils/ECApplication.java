/*
 * Application entry point that sets up the EaseUI chat layer and wires listeners that share one
 * SharedPreferences file named user. Incoming messages store each sender's nickname and avatar in
 * that file, and the profile provider reads them back whenever EaseUI asks for a user. A
 * connection listener reacts to account removal, login from another device and bans by showing a
 * Toast. All of this is registered only when EaseUI.init returns true in onCreate; otherwise none
 * of the listeners exist.
 */
package com.example.mrluo.spa.utils;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.example.mrluo.spa.views.LoginActivity;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;
import java.util.Map;

public class ECApplication extends Application {


    private EMConnectionListener emConnectionListener;
    private EMMessage message;
    private static ECApplication instance=null;
    private EaseUI easeUI;
    private EMMessageListener messageListener = null;
    private Map<String, EaseUser> contactList;
    private SharedPreferences sp;
    /**
     * Static context set to this application in onCreate; it is null before that.
     */
    public static Context context;

    /**
     * Returns the object that onCreate stored; if it is called before onCreate runs, it constructs
     * a new one and keeps it.
     */
    public static ECApplication getInstance(){
        if(instance==null){
            instance=new ECApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Context is assigned first because EaseUI.init below receives it.
        context=this;
        instance=this;

        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);
        if(EaseUI.getInstance().init(context, options)){
            easeUI=EaseUI.getInstance();
            setGlobaListener();
            // sp is assigned before the profile provider and message listener are registered,
            // because both of them read or write it.
            sp = context.getSharedPreferences("user", MODE_PRIVATE);
            setEaseUIProvider();
            registerMessageListener();
        }
    }

    private void setGlobaListener(){
        emConnectionListener=new EMConnectionListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected(final int error) {
                // Disconnect codes other than the three checked here are ignored.
                if (error == EMError.USER_REMOVED) {
                    onUserException(Constant.ACCOUNT_REMOVED);
                } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                    Log.d("USER_LOGIN==", "111");
                    onUserException(Constant.ACCOUNT_CONFLICT);
                    // The local session is ended before the dialog offers the way back to the
                    // login screen.
                    EMClient.getInstance().logout(true);
                    new AlertDialog.Builder(getApplicationContext())
                            .setTitle("提示")
                            .setMessage("当前账户已经在其他设备登录")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // NEW_TASK is needed because the activity is started from the
                                    // application context rather than from an Activity.
                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                } else if (error == EMError.USER_FORBIDDEN) {
                    onUserException(Constant.ACCOUNT_FORBIDDEN);
                }
            }
        };
        EMClient.getInstance().addConnectionListener(emConnectionListener);
    }
    private void setEaseUIProvider() {
        easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });

    }

    /**
     * For the current user, the avatar comes from the usericon key. For anyone else, the stored
     * entry is split on '&', with index 0 as the nickname and index 1 as the avatar. So
     * "Tom&a.png" sets both, "Tom&" splits into one part and leaves both unset, and "a&b&c" takes
     * a and b.
     */
    private EaseUser getUserInfo(String username){
        EaseUser easeUser = null;
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            easeUser = new EaseUser(username);
            easeUser.setAvatar(sp.getString("usericon", ""));
        } else {
            easeUser = new EaseUser(username);
            // stored as "nick&avatar"
            String str = sp.getString(username, "");
            if (str.split("&").length > 1) {
                easeUser.setAvatar(str.split("&")[1]);
                easeUser.setNick(str.split("&")[0]);
            }
            Log.i("zcb", "头像：" + easeUser.getAvatar());
        }
        return easeUser;
    }

    protected void registerMessageListener() {
        messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    Log.d("receiveMessage", "onMessageReceivedId :" + message.getMsgId());
                    // The sender's nickname and avatar come from the username and headImageUrl
                    // attributes, which default to empty strings.
                    String userName = message.getStringAttribute("username", "");
                    message.getStringAttribute("member_id", "");
                    String userPic = message.getStringAttribute("headImageUrl", "");
                    String hxIdFrom = message.getFrom();
                    EaseUser user = new EaseUser(hxIdFrom);
                    user.setAvatar(userPic);
                    user.setNick(userName);
                    Log.d("tomavatar=", userPic);
                    Log.d("userName=", userName);
                    // The entry is saved under the sender id as nick&avatar with a synchronous
                    // commit, in the form getUserInfo parses, and each new message overwrites the
                    // previous entry. An empty nickname still yields two parts, but an empty
                    // avatar leaves a trailing & that split drops.
                    sp.edit().putString(hxIdFrom, userName + "&" + userPic).commit();
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        };

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * Shows the given text itself in a short Toast, so the constants passed in act as messages.
     */
    public void onUserException(String exceptionCode) {
        Toast.makeText(getApplicationContext(), exceptionCode, Toast.LENGTH_SHORT).show();
    }

}
