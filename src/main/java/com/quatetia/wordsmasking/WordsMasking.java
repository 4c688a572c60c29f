/*
 * Applies chat-text masking in two stages. A static initializer hooks SDK initialization so that,
 * once initialized, a word list file is fetched into the app cache whenever the server reports a
 * new version. chatMessageMasking filters text locally, optionally asks a stored report URL
 * whether the message is disabled, and then hands the filtered text to one of two callbacks.
 * Static state ties these steps together: blocked carries the last remote verdict into deliver,
 * and isSetChatMasking decides whether a failed SDK init shows a warning toast.
 */
package com.quatetia.wordsmasking;

import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.network.HttpRequestFactory;

import account.SdkInitManager;
import account.SdkLogger;
import account.JsonResponseListener;
import account.SdkPreferences;
import account.SdkEventListener;
import account.FileDownloader;
import account.SdkInitCallback;
import account.ApplicationHolder;
import account.HandlerUtil;
import account.ChatTextFilter;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.json.JSONObject;

public class WordsMasking {
    /**
     * Last verdict from the remote check, starting false. Only a response that carries a data
     * object overwrites it, so a failed request or a response without data reuses the previous
     * message's verdict.
     */
    private static boolean blocked;
    /**
     * Set to true only by setChatMessageMaskingCallback; onInitFailed reads it to suppress the
     * warning toast.
     */
    public static boolean isSetChatMasking;
    private static ChatMaskingFilterCallback chatMaskingFilterCallback;
    private static ChatMaskingShieldCallback chatMaskingShieldCallback;

    /**
     * 获取文字屏蔽接口的url 并下文字屏蔽的文件
     */
    static {
        SdkInitManager.getInstance().addInitCallback(new SdkInitCallback() {

            /**
             * 该方法主要作用是下载文字屏蔽的文件
             */
            @Override
            public void onInitialized() {

                SdkLogger.log("Start download word mask json file");
                if (SdkPreferences.getString("CSAMessageWord", null) != null) {
                    String url = SdkPreferences.getString("CSAMessageWord");
                    // Only a non-empty value starting with http, which also matches https, is
                    // requested; any other value silently skips the version check.
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        HttpRequest httpRequest = HttpRequestFactory.create(url);
                        httpRequest.setListener(new JsonResponseListener() {
                            @Override
                            public void onResponse(HttpRequest request, JSONObject jo) throws KeyManagementException,
                                    KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                                if (jo.optInt("resultCode") == 200 && jo.optJSONObject("data") != null) {
                                    JSONObject data = jo.optJSONObject("data");
                                    String downloadUrl = data.optString("url");
                                    String version = data.optString("version");
                                    // The stored version is written only after a download
                                    // succeeds, so a failed download is retried at the next
                                    // initialization. For example, stored "3" and reported "4"
                                    // starts a download, while "4" and "4" skips it.
                                    String downloadWorkMaskJsonVersion = SdkPreferences.getString("downloadMaskWorkJsonVersion", "");
                                    if (!downloadWorkMaskJsonVersion.equals(version)) {
                                        downloadFile(downloadUrl, version);
                                    }

                                } else {
                                    SdkLogger.log("error getting chat mask words info");
                                }
                            }

                            @Override
                            public void onError(HttpRequest request, Exception e) {
                            }

                            @Override
                            public void onStart(HttpRequest request) {

                            }
                        });
                        httpRequest.start();
                    }
                }
            }

            /**
             * 未设置屏蔽词回调时提示
             */
            @Override
            public void onInitFailed() {
                // Returns early once callbacks are registered, so the toast appears only when
                // setChatMessageMaskingCallback was never called.
                if (isSetChatMasking) return;
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ApplicationHolder.getApplication(), "请注意，没有接入屏蔽词功能。集成屏蔽词后此通知即消失", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        SdkInitManager.getInstance().registerListener(new SdkEventListener() {

        });
        // Runs while the class initializes, which Java finishes before any static method such as
        // setChatMessageMaskingCallback can execute, so this reset cannot overwrite a later true.
        isSetChatMasking = false;
    }

    /**
     * 调用该方法 屏蔽不良词句
     *
     * @param content 未屏蔽之前的原始文字内容
     */
    public static void chatMessageMasking(String content) {
        //从本地获取“文字屏蔽接口”的url
        String chatMessageMaskingUrl = SdkPreferences.getString("CSAMessageReport");
        //其实是一个过滤不良词句的方法，调用 ChatTextFilter 进行敏感词的过滤
        final String result = ChatTextFilter.getInstance().filter(content);
        // With no stored report URL, the remote check is skipped, but local filtering and the
        // callback still run. With one, the callback waits for the check's answer.
        if (!TextUtils.isEmpty(chatMessageMaskingUrl)) {
            //参数 content 未处理的文字内容
            //返回值 disable ，0：不被屏蔽， 1：被屏蔽
            HttpRequest httpRequest = HttpRequestFactory.create(chatMessageMaskingUrl, content);
            httpRequest.setListener(new JsonResponseListener() {
                @Override
                public void onResponse(HttpRequest request, JSONObject jo) {
                    if (jo.optInt("resultCode") == 200 && jo.optJSONObject("data") != null) {
                        JSONObject jsonObject = jo.optJSONObject("data");
                        // A disable value of 1 marks the message as shielded; any other value,
                        // including a missing field read as 0, clears the flag.
                        blocked = jsonObject.optInt("disable") == 1;

                    }
                    // deliver runs here and in onError, so each request yields one callback
                    // whether the remote check succeeds or fails.
                    deliver(result);
                }

                @Override
                public void onError(HttpRequest request, Exception e) {
                    deliver(result);
                }

                @Override
                public void onStart(HttpRequest request) {
                }
            });
            httpRequest.start();
            return;
        }
        deliver(result);
    }

    /**
     * Both callbacks must be set before chatMessageMasking. Each receives the locally filtered
     * text, not the raw content.
     */
    private static void deliver(String result) {
        // Without a stored report URL, blocked is never refreshed, so the verdict from the last
        // remote check still picks the branch.
        if (blocked) {
            chatMaskingShieldCallback.OnShielded(result);
        } else {
            chatMaskingFilterCallback.OnFiltered(result);
        }
    }

    private static void downloadFile(String url, final String workMaskJsonVersion) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        FileDownloader fileDownloader = FileDownloader.getInstance();
        // Saves into the app's cache directory under a fixed file name. The version is captured so
        // that onSuccess can record it, which marks this version as done for later checks.
        fileDownloader.download(url, ApplicationHolder.getApplication().getCacheDir().getAbsolutePath(), "words_mask.txt", new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(File file) {
                SdkLogger.log("Download work mask json file success");
                SdkPreferences.putString("downloadMaskWorkJsonVersion", workMaskJsonVersion);
            }

            @Override
            public void onFailure(Exception e) {
                SdkLogger.log("Download work mask json file unsuccessfully： " + e.getMessage());
            }
        });
    }

    /**
     * Both callbacks are stored as given. deliver calls whichever one matches blocked, so both
     * must be non-null before any message is masked.
     */
    public static void setChatMessageMaskingCallback(ChatMaskingFilterCallback chatMaskingFilterCallback, ChatMaskingShieldCallback chatMaskingShieldCallback) {
        isSetChatMasking = true;
        WordsMasking.chatMaskingFilterCallback = chatMaskingFilterCallback;
        WordsMasking.chatMaskingShieldCallback = chatMaskingShieldCallback;
    }
}
