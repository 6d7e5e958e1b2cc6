/*
 * Shows Facebook app-invite, game-request and share dialogs on behalf of native code and reports
 * back when each closes. Each show method takes a fresh id from a shared counter, returns it at
 * once, and builds and shows the dialog later on the UI thread. The dialog's callback, registered
 * with FacebookService's shared callback manager, carries that id; on success, cancel or error it
 * passes the id and a cancelled flag to native code on the GL thread, so native code can match
 * each completion to the call that opened it.
 */
package com.gallador.netgameskit.social.facebook;

import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

public class FacebookDialog {
    private static final String LOG_TAG = "FacebookDialog_java";
    /**
     * Incremented before use, so the first id handed out is 2; shared by all three show methods.
     */
    static int idSeed = 1;

    /**
     * Puts the separator only between elements, e.g. {"a","b","c"} with "," gives "a,b,c"; an
     * empty array gives "".
     */
    public static String join(String[] strings, String separator)
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : strings) {
            if (first) {
                first = false;
            } else {
                sb.append(separator);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * The three handler classes differ only in result type; each maps success to cancelled=false
     * and both cancel and error to cancelled=true, so native code cannot tell a cancel from an
     * error.
     */
    static class ShareResultHandler implements FacebookCallback<Sharer.Result> {
        public int id;

        ShareResultHandler(int id) {
            this.id = id;
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            reportDialogResult(id, false);
        }

        @Override
        public void onCancel() {
            reportDialogResult(id, true);
        }

        @Override
        public void onError(FacebookException e) {
            reportDialogResult(id, true);
        }
    }

    static class AppInviteResultHandler implements FacebookCallback<AppInviteDialog.Result> {
        public int id;

        AppInviteResultHandler(int id) {
            this.id = id;
        }

        @Override
        public void onSuccess(AppInviteDialog.Result result) {
            reportDialogResult(id, false);
        }

        @Override
        public void onCancel() {
            reportDialogResult(id, true);
        }

        @Override
        public void onError(FacebookException e) {
            reportDialogResult(id, true);
        }
    }
    
    static class GameRequestResultHandler implements FacebookCallback<GameRequestDialog.Result> {
        public int id;

        GameRequestResultHandler(int id) {
            this.id = id;
        }

        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            reportDialogResult(id, false);
        }

        @Override
        public void onCancel() {
            reportDialogResult(id, true);
        }

        @Override
        public void onError(FacebookException e) {
            reportDialogResult(id, true);
        }
    }
    
    public static native void onDialogCompletes(int id, boolean cancelled);
    
    /**
     * Defers the native call to the GL thread; id and cancelled are captured as finals by the
     * runnable.
     */
    static void reportDialogResult(final int id, final boolean cancelled) {
        ThreadHelper.callOnGLThread(new Runnable(){
            @Override
            public void run() {
                onDialogCompletes(id, cancelled);
            }
        });
    }

    public static int showAppInvite(final String appLinkUrl, final String previewImageUrl) {
        // The id is fixed here on the calling thread, so the value returned matches the one the
        // handler later reports even though the dialog is built afterwards on the UI thread.
        idSeed++;
        final int id = idSeed;
        ThreadHelper.callOnUIThread(new Runnable() {
            @Override
            public void run() {
                AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
                AppInviteDialog dialog = new AppInviteDialog (ActivityLocator.getActivity());
                // Relies on FacebookService.onCreate having created callbackManager; the handler
                // fires only after FacebookService.onActivityResult forwards the dialog's result
                // to it.
                dialog.registerCallback(FacebookService.callbackManager, new AppInviteResultHandler(id));
                dialog.show(content);
            }
        });
        return id;
    }
    
    public static int showGameRequest(final String title,
                                      final String message,
                                      final String data,
                                      final String[] selectedUsers,
                                      final int actionType) {
        idSeed++;
        final int id = idSeed;
        ThreadHelper.callOnUIThread(new Runnable() {
            @Override
            public void run() {
                GameRequestContent.Builder builder = new GameRequestContent.Builder();
                builder.setTitle(title).setMessage(message).setData(data);
                GameRequestContent.ActionType action = null;
                // Only 1 (send) and 2 (ask for) set an action type; any other value leaves it
                // unset.
                switch (actionType) {
                    case 1:
                        action = GameRequestContent.ActionType.SEND;
                        break;
                    case 2:
                        action = GameRequestContent.ActionType.ASKFOR;
                }
                if(action!= null)
                    builder.setActionType(action);
                // Recipients go to the SDK as one comma-separated string, e.g. {"1","2"} becomes
                // "1,2"; null or empty means no preset recipients.
                if(selectedUsers!= null && selectedUsers.length > 0)
                    builder.setTo(join(selectedUsers, ","));   
                GameRequestContent gameRequestContent = builder.build();
                GameRequestDialog requestDialog = new GameRequestDialog(ActivityLocator.getActivity());
                requestDialog.registerCallback(FacebookService.callbackManager, new GameRequestResultHandler(id));
                requestDialog.show(gameRequestContent);
            }
        });
        return id;
    }

    public static int showShare(final String contentTitle,
                                final String contentDescription,
                                final String contentUrl,
                                final String imageUrl) {
        idSeed++;
        final int id = idSeed;
        ThreadHelper.callOnUIThread(new Runnable() {
            @Override
            public void run() {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(contentTitle)
                        .setContentDescription(contentDescription)
                        .setContentUrl(Uri.parse(contentUrl))
                        .setImageUrl(Uri.parse(imageUrl))
                        .build();
                // Built on the UI thread from the activity current at run time, not at the time
                // showShare was called.
                ShareDialog dialog = new ShareDialog(ActivityLocator.getActivity());
                dialog.registerCallback(FacebookService.callbackManager, new ShareResultHandler(id));
                dialog.show(content);
            }
        });
        return id;
    }
}
