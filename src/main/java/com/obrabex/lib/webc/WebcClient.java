/*
 * Client for a JSON-over-HTTP RPC scheme. Each public invoke method posts a serialized request
 * object to a named endpoint and returns either a typed response or an Error through a callback
 * the caller supplies. Host, port and protocol are static fields written by setup and read by
 * every call, so setup must run before the first invoke. _invoke does the network work on a new
 * background thread, unwraps the reply envelope and reports through an InternalCallback. Each
 * public wrapper forwards those results as Messages to a Handler built on the calling thread,
 * where the payload becomes the endpoint's response type and the caller's callback runs.
 */
package com.obrabex.lib.webc;

import android.os.Handler;
import android.os.Message;

import com.obrabex.lib.webc.WebcObject.WebcStruct;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Has only static members, so no instance is ever needed, and every call shares the single
 * endpoint configuration held below.
 */
public class WebcClient {
  public static final String DEFAULT_PROTOCOL = "http";
  public static final Integer DEFAULT_PORT = 80;

  /**
   * Shared by every request and read by each worker thread when it builds its URL, so a later
   * setup call also redirects requests whose thread has not reached that point yet.
   */
  private static String _host;
  private static Integer _port;
  private static String _protocol;

  /**
   * Stores the values as given, with no checks. A null argument is concatenated into the URL as
   * the text "null", so this must run with real values before any invoke method.
   */
  public static void setup(String host, Integer port, String protocol) {
    _host = host;
    _port = port;
    _protocol = protocol;
  }

  /**
   * Runs one RPC on a new thread and returns at once. On success the callback receives the JSON
   * object under "p". On failure it receives an Error whose code is -1 for problems found here, or
   * the server's non-zero "r" value. The callback runs on the worker thread, not the caller's.
   */
  private static void _invoke(final String interfaceName, final Integer version, final WebcObject request, final InternalCallback callback) {
    new Thread() {
      @Override
      public void run() {
        // Each call builds its own params and client, so no connection state carries over between
        // requests.
        BasicHttpParams httpParams = new BasicHttpParams();
        // Ten seconds (10 * 1000 ms) to connect and ten seconds of read inactivity on the socket;
        // hitting either limit surfaces as an IOException from execute below.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        // Built as protocol, "://", host, ":", port, "/", version, "/", interfaceName. For
        // example, version 1 of "config.latest" ends in "/1/config.latest".
        HttpPost httpPost = new HttpPost(_protocol + "://" + _host + ":" + _port + "/" + version + "/" + interfaceName);
        // Allows the server to compress the reply; the Content-Encoding check below decides
        // whether to decompress.
        httpPost.addHeader("Accept-Encoding", "gzip");
        try {
          // The request becomes JSON text sent as a UTF-8 body. Any exception during
          // serialization, including one from a null request, ends the call with code -1 before
          // any network traffic.
          httpPost.setEntity(new StringEntity(request.serialize().toString(), "UTF-8"));
        } catch (Exception e) {
          callback.onFailure(new Error(-1, "bad request"));
          return;
        }
        // Protocol errors and I/O failures, timeouts included, both become the same -1 "network
        // error", so callers cannot tell them apart by code.
        HttpResponse httpResponse = null;
        try {
          httpResponse = httpClient.execute(httpPost);
        } catch (ClientProtocolException e) {
          e.printStackTrace();
          callback.onFailure(new Error(-1, "network error"));
          return;
        } catch (IOException e) {
          e.printStackTrace();
          callback.onFailure(new Error(-1, "network error"));
          return;
        }
        // Only status 200 leads to reading the body.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          try {
            String responseStr = null;
            // Decompresses only when the server declared gzip, compared case-insensitively;
            // otherwise the entity is read directly as UTF-8 text.
            Header header = httpResponse.getFirstHeader("Content-Encoding");
            if (header != null && header.getValue().equalsIgnoreCase("gzip")) { // 如果使用gzip解压缩
              responseStr = EntityUtils.toString(new GzipDecompressingEntity(httpResponse.getEntity()), "UTF-8");
            } else { // 没使用gzip压缩
              responseStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
            // The body must be a JSON object holding an integer "r"; zero means success and any
            // other value is the server's error code.
            JSONObject responseDoc = new JSONObject(responseStr);
            int result = responseDoc.getInt("r");
            if (result != 0) {
              // Server failures carry "r" as the code with a null message, so getMsg can return
              // null. For example, "r": 3 becomes Error(3, null).
              callback.onFailure(new Error(result, null));
            } else {
              // The object under "p" is passed on as is; a missing or non-object "p" throws and
              // lands in the last catch.
              JSONObject payload = responseDoc.getJSONObject("p");
              callback.onSuccess(payload);
            }
          } catch (ParseException e) {
            callback.onFailure(new Error(-1, "corrupted data(incorrect json format)"));
          } catch (IOException e) {
            callback.onFailure(new Error(-1, "corrupted data(incomplete)"));
          } catch (Exception e) {
            // Catches everything else thrown in this block, including JSONException when the body
            // is not a JSON object or lacks an integer "r".
            callback.onFailure(new Error(-1, "corrupted data(not webc protocol)"));
          }
        } else {
          // Every other status, including other 2xx codes, is reported with code -1 and the same
          // message as transport failures, and the body is never read.
          callback.onFailure(new Error(-1, "network error"));
        }
      }
    }.start();
  }

/* RPC：获取 config.latest 信息 =========================================================== */

  public static class Error {
    /**
     * The code is -1 for failures detected in this client and the server's "r" value otherwise.
     * The message is null for server-reported failures.
     */
    private Integer _code;
    private String _msg;

    public Error(Integer code, String msg) {
      _code = code;
      _msg = msg;
    }

    public Integer getCode() {
      return _code;
    }

    public String getMsg() {
      return _msg;
    }
  }

  /**
   * Receives raw results from _invoke on its worker thread. The public wrappers implement it only
   * to pass each result on to a Handler.
   */
  public interface InternalCallback {
    public void onSuccess(JSONObject response);
    public void onFailure(Error error);
  }

  /**
   * Caller-facing callback; both methods run on the thread that called invokeConfigLatest.
   */
  public interface ConfigLatestCallback {
    public void onSuccess(WebcStruct.WebcStructConfigLatestResponse response);
    public void onFailure(Error error);
  }

  /**
   * Sends the request to "config.latest" at version 1 and returns before any network work starts.
   */
  public static void invokeConfigLatest(WebcStruct.WebcStructConfigLatestRequest request, final ConfigLatestCallback callback) {
    // A Handler built with no Looper argument binds to the calling thread's Looper and throws if
    // that thread has none. This method must therefore be called from a Looper thread such as the
    // main thread, which is also where the callback later runs.
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // what 0 carries the JSONObject taken from "p"; what 1 carries an Error built by _invoke.
        // No other values are sent.
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructConfigLatestResponse response = new WebcStruct.WebcStructConfigLatestResponse();
            try {
              // Fills a new response from the payload. If that throws, the caller gets code -1
              // "protocol error" and onSuccess is not called.
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            // Sits outside the try, so an exception thrown by the caller's onSuccess is not turned
            // into onFailure; it propagates on the Handler's thread.
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("config.latest", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        // Runs on the worker thread. obtainMessage and sendToTarget queue the payload for the
        // Handler, which moves delivery to the caller's thread.
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 article.list 信息 =========================================================== */

  public interface ArticleListCallback {
    public void onSuccess(WebcStruct.WebcStructArticleListResponse response);
    public void onFailure(Error error);
  }

  /**
   * Same flow as invokeConfigLatest, aimed at "article.list" version 1, with the payload parsed
   * into the article list response.
   */
  public static void invokeArticleList(WebcStruct.WebcStructArticleListRequest request, final ArticleListCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            // A new response object for each message, so two calls never share parsed state.
            WebcStruct.WebcStructArticleListResponse response = new WebcStruct.WebcStructArticleListResponse();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            // Failures from _invoke reach the caller as the same Error instance, with no wrapping.
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("article.list", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 article.detail 信息 =========================================================== */

  public interface ArticleDetailCallback {
    public void onSuccess(WebcStruct.WebcStructArticleDetailResponse response);
    public void onFailure(Error error);
  }

  /**
   * Targets "article.detail" version 1. Each call gets its own Handler and worker thread, so
   * concurrent calls are independent and their callbacks may arrive in any order.
   */
  public static void invokeArticleDetail(WebcStruct.WebcStructArticleDetailRequest request, final ArticleDetailCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructArticleDetailResponse response = new WebcStruct.WebcStructArticleDetailResponse();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("article.detail", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 post.list 信息 =========================================================== */

  public interface PostListCallback {
    public void onSuccess(WebcStruct.WebcStructPostListResponse response);
    public void onFailure(Error error);
  }

  /**
   * Targets "post.list" version 1. Every failure text comes from _invoke except "protocol error",
   * which only this handler produces when unserialize throws.
   */
  public static void invokePostList(WebcStruct.WebcStructPostListRequest request, final PostListCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructPostListResponse response = new WebcStruct.WebcStructPostListResponse();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("post.list", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 report.share 信息 =========================================================== */

  public interface ReportShareCallback {
    public void onSuccess(WebcObject.WebcNull response);
    public void onFailure(Error error);
  }

  /**
   * Targets "report.share" version 1. The payload still passes through WebcNull's unserialize, so
   * a payload it rejects turns a server success into a "protocol error" failure.
   */
  public static void invokeReportShare(WebcStruct.WebcStructReportShareRequest request, final ReportShareCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcObject.WebcNull response = new WebcObject.WebcNull();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("report.share", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        // Only the "p" object travels in the message; the "r" value of 0 has already been consumed
        // by _invoke.
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 collect.add 信息 =========================================================== */

  public interface CollectAddCallback {
    public void onSuccess(WebcObject.WebcNull response);
    public void onFailure(Error error);
  }

  /**
   * Targets "collect.add" version 1 and, like report.share, answers with a WebcNull response.
   */
  public static void invokeCollectAdd(WebcStruct.WebcStructCollectAddRequest request, final CollectAddCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcObject.WebcNull response = new WebcObject.WebcNull();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            // Server codes from a non-zero "r" arrive here unchanged, so callers can branch on
            // getCode.
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("collect.add", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 collect.del 信息 =========================================================== */

  public interface CollectDelCallback {
    public void onSuccess(WebcObject.WebcNull response);
    public void onFailure(Error error);
  }

  /**
   * Targets "collect.del" version 1; like the other WebcNull endpoints, success means only that
   * the server returned "r" 0 and the payload unserialized.
   */
  public static void invokeCollectDel(WebcStruct.WebcStructCollectDelRequest request, final CollectDelCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcObject.WebcNull response = new WebcObject.WebcNull();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("collect.del", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 collect.list 信息 =========================================================== */

  public interface CollectListCallback {
    public void onSuccess(WebcStruct.WebcStructCollectListResponse response);
    public void onFailure(Error error);
  }

  /**
   * Targets "collect.list" version 1, with the payload parsed into the collection list response.
   */
  public static void invokeCollectList(WebcStruct.WebcStructCollectListRequest request, final CollectListCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructCollectListResponse response = new WebcStruct.WebcStructCollectListResponse();
            try {
              // The cast holds because only what 0 messages reach this case, and _invoke sends
              // them only with the JSONObject found under "p".
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("collect.list", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 captcha.register.phone 信息 =========================================================== */

  public interface CaptchaRegisterPhoneCallback {
    public void onSuccess(WebcStruct.WebcStructCaptchaRegisterPhoneResponse response);
    public void onFailure(Error error);
  }

  /**
   * Targets "captcha.register.phone" version 1; the result is delivered on the calling thread as
   * the matching response type.
   */
  public static void invokeCaptchaRegisterPhone(WebcStruct.WebcStructCaptchaRegisterPhoneRequest request, final CaptchaRegisterPhoneCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructCaptchaRegisterPhoneResponse response = new WebcStruct.WebcStructCaptchaRegisterPhoneResponse();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    // The endpoint name is sent as the last URL path segment, dots included.
    _invoke("captcha.register.phone", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 captcha.login.quick 信息 =========================================================== */

  public interface CaptchaLoginQuickCallback {
    public void onSuccess(WebcStruct.WebcStructCaptchaLoginQuickResponse response);
    public void onFailure(Error error);
  }

  /**
   * Targets "captcha.login.quick" version 1 and parses the payload into its own response type.
   */
  public static void invokeCaptchaLoginQuick(WebcStruct.WebcStructCaptchaLoginQuickRequest request, final CaptchaLoginQuickCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructCaptchaLoginQuickResponse response = new WebcStruct.WebcStructCaptchaLoginQuickResponse();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("captcha.login.quick", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 captcha.validate.phone 信息 =========================================================== */

  public interface CaptchaValidatePhoneCallback {
    public void onSuccess(WebcObject.WebcNull response);
    public void onFailure(Error error);
  }

  /**
   * Targets "captcha.validate.phone" version 1; the reply is a WebcNull response, so onSuccess
   * serves mainly as confirmation.
   */
  public static void invokeCaptchaValidatePhone(WebcStruct.WebcStructCaptchaValidatePhoneRequest request, final CaptchaValidatePhoneCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcObject.WebcNull response = new WebcObject.WebcNull();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              // This failure is raised on the caller's thread after a successful HTTP exchange,
              // unlike the others, which come from the worker thread.
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("captcha.validate.phone", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 account.phone 信息 =========================================================== */

  public interface AccountPhoneCallback {
    public void onSuccess(WebcStruct.WebcStructAccountPhoneResponse response);
    public void onFailure(Error error);
  }

  /**
   * Targets "account.phone" version 1, with the same Handler-based thread switch as the other
   * wrappers.
   */
  public static void invokeAccountPhone(WebcStruct.WebcStructAccountPhoneRequest request, final AccountPhoneCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructAccountPhoneResponse response = new WebcStruct.WebcStructAccountPhoneResponse();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("account.phone", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 qiniu.avatar 信息 =========================================================== */

  public interface QiniuAvatarCallback {
    public void onSuccess(WebcStruct.WebcStructQiniuAvatarResponse response);
    public void onFailure(Error error);
  }

  /**
   * Sends the avatar request to its endpoint at version 1 and parses the payload into the matching
   * response type.
   */
  public static void invokeQiniuAvatar(WebcStruct.WebcStructQiniuAvatarRequest request, final QiniuAvatarCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructQiniuAvatarResponse response = new WebcStruct.WebcStructQiniuAvatarResponse();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    // Version is fixed at 1 here, as for every wrapper; changing it changes the URL path segment
    // before the endpoint name.
    _invoke("qiniu.avatar", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 login.phone 信息 =========================================================== */

  public interface LoginPhoneCallback {
    public void onSuccess(WebcStruct.WebcStructLoginPhoneResponse response);
    public void onFailure(Error error);
  }

  /**
   * Targets "login.phone" version 1. The request object is serialized on the worker thread, so it
   * should not change after this call returns.
   */
  public static void invokeLoginPhone(WebcStruct.WebcStructLoginPhoneRequest request, final LoginPhoneCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructLoginPhoneResponse response = new WebcStruct.WebcStructLoginPhoneResponse();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("login.phone", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 login.quick 信息 =========================================================== */

  public interface LoginQuickCallback {
    public void onSuccess(WebcStruct.WebcStructLoginQuickResponse response);
    public void onFailure(Error error);
  }

  /**
   * Targets "login.quick" version 1, with the payload parsed into the quick-login response.
   */
  public static void invokeLoginQuick(WebcStruct.WebcStructLoginQuickRequest request, final LoginQuickCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructLoginQuickResponse response = new WebcStruct.WebcStructLoginQuickResponse();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("login.quick", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 user.entry 信息 =========================================================== */

  public interface UserEntryCallback {
    public void onSuccess(WebcStruct.WebcStructUserEntryResponse response);
    public void onFailure(Error error);
  }

  /**
   * Targets "user.entry" version 1, with the payload parsed into the user entry response.
   */
  public static void invokeUserEntry(WebcStruct.WebcStructUserEntryRequest request, final UserEntryCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcStruct.WebcStructUserEntryResponse response = new WebcStruct.WebcStructUserEntryResponse();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            // Codes of -1 here come from this client; a network failure, bad status or unreadable
            // body all arrive through this case.
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("user.entry", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 user.devicebind 信息 =========================================================== */

  public interface UserDevicebindCallback {
    public void onSuccess(WebcObject.WebcNull response);
    public void onFailure(Error error);
  }

  /**
   * Targets "user.devicebind" version 1 and answers with a WebcNull response.
   */
  public static void invokeUserDevicebind(WebcStruct.WebcStructUserDevicebindRequest request, final UserDevicebindCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcObject.WebcNull response = new WebcObject.WebcNull();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("user.devicebind", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        // The JSONObject is handed to the Handler without copying, so this thread does not touch
        // it again after sending.
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 user.saveinfo 信息 =========================================================== */

  public interface UserSaveinfoCallback {
    public void onSuccess(WebcObject.WebcNull response);
    public void onFailure(Error error);
  }

  /**
   * Targets "user.saveinfo" version 1 and answers with a WebcNull response.
   */
  public static void invokeUserSaveinfo(WebcStruct.WebcStructUserSaveinfoRequest request, final UserSaveinfoCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcObject.WebcNull response = new WebcObject.WebcNull();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("user.saveinfo", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
/* RPC：获取 user.locreport 信息 =========================================================== */

  public interface UserLocreportCallback {
    public void onSuccess(WebcObject.WebcNull response);
    public void onFailure(Error error);
  }

  /**
   * Targets "user.locreport" version 1 and answers with a WebcNull response. As with every
   * wrapper, it must be called on a thread that has a Looper.
   */
  public static void invokeUserLocreport(WebcStruct.WebcStructUserLocreportRequest request, final UserLocreportCallback callback) {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            WebcObject.WebcNull response = new WebcObject.WebcNull();
            try {
              response.unserialize((JSONObject)msg.obj);
            } catch (Exception e) {
              callback.onFailure(new Error(-1, "protocol error"));
              return;
            }
            callback.onSuccess(response);
            break;
          case 1:
            callback.onFailure((Error)msg.obj);
            break;
        }
      }
    };
    _invoke("user.locreport", 1, request, new InternalCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        handler.obtainMessage(0, json).sendToTarget();
      }

      @Override
      public void onFailure(Error error) {
        // Forwards failures through message code 1, which the Handler hands straight to the
        // caller's onFailure.
        handler.obtainMessage(1, error).sendToTarget();
      }
    });
  }
}
