/*
 * Drives one payment as a chain of numbered messages on this Handler: startPayment queues 5000,
 * each case handles one step and queues the next through dispatchMessage, and dialog listeners and
 * task callbacks feed back into the same chain. Server replies enter through routeResult, which
 * stores the ResultMessage in resultBundle under "code_result_message" and maps its code to the
 * next step; later steps and the listeners read it back from there. A successful payment ends in
 * submitPayment, which runs the download task whose items come back as message 6800. Subclasses
 * supply the four abstract hooks, which the cases call at start, on failure and on completion.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.content.loader.ChapterLoader;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.NumberUtils;
import com.baidu.shucheng91.util.file.FileDownloader;
import com.baidu.shucheng91.zone.ZoneConfig;
import com.baidu.shucheng91.zone.manager.ZoneController;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.fenlatra.lite.dialog.alert.AlertDialogBuilder;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;

import java.io.File;

/**
 * 付款事务处理类。
 *
 * 使用本类时，调用setDownloadPath设置下载路径、调用startPayment方法开启付款流程。付款流程由此类内部进行处理。
 * 须实现的方法：
 * onPayStart(PaymentEntity entity): 付款流程开始后的操作；
 * handleResult(ResultMessage result)： 付款结束后的操作；
 * onPayFailed(ResultMessage result)： 付款失败后的操作；
 * isPayable(PaymentEntity entity)： 是否可付款；
 *
 */

public abstract class PaymentHandler extends Handler {

    /** 父页面 **/
    Activity activity;

    /** 付款实体类 **/
    PaymentEntity entity;

    /** 重试「sessionId校验」次数 **/
    private int sessionRetries;

    /** 重试「充值」次数 **/
    private int rechargeRetries;

    /** 当前「消息码」 **/
    public int messageCode = Integer.MIN_VALUE;

    /** 内部消息结果 **/
    Bundle resultBundle = new Bundle();

    /** 下载路径 **/
    String downloadPath;

    /**
     * Field initializers, including the four listener objects, run before this body; entityStatus
     * keeps the entity's starting amount so case 6700 can tell whether it began at 8.
     */
    public PaymentHandler(Activity activity, PaymentEntity paymentEntity) {
        this.activity = activity;
        this.entity = paymentEntity;
        this.entityStatus = paymentEntity.getAmount();
    }

    /** 初始的付款状态 **/
    int entityStatus;

    /** 「确定付款」按键事件 **/
    private DialogInterface.OnClickListener payListener
            = new PayConfirmListener(this);

    /** 「取消付款」按键事件 **/
    private DialogInterface.OnClickListener cancelListener
            = new PayCancelListener(this);

    /** 「Dialog按键」事件 **/
    public DialogInterface.OnKeyListener keyListener
            = new PayKeyListener(this);

    /** 「付款成功」对话框的「关闭」事件 **/
    private DialogInterface.OnClickListener dismissListener
            = new RechargeCancelListener(this);

    /**
     * Switches on msg.what; messageCode mirrors the last code queued and is read back to derive
     * the next code only in case 5000.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Reached from routeResult on code 0: marks the entity amount 4 and clears the retry
            // counters before telling the subclass.
            case 4800: {
                // 通知付款开始
                entity.setAmount(4);
                resetRetryCounts();
                onPayStart(entity);
                break;
            }

            case 4900: {
                // 付款失败或取消
                ResultMessage result = resultBundle.getParcelable("code_result_message");
                if (result == null) {
                    result = new ResultMessage(-90);
                }
                resetRetryCounts();
                onPayFailed(result);
                break;
            }

            case 5000: {
                // 检查是否可付款
                resetRetryCounts();
                boolean payable = isPayable(entity);
                if (payable) {
                    // Sets messageCode without queuing 4800 and, unlike case 4800, leaves the
                    // entity amount unchanged.
                    messageCode = 4800;
                    onPayStart(entity);
                } else {
                    // When startPayment queued this step messageCode is 5000, so adding 100 queues
                    // 5100, the session step.
                    messageCode += 100;
                    sendEmptyMessage(messageCode);
                }
                break;
            }

            case 5100: {
                // Amounts 1 and 4 skip confirmation and go straight to the request; any other
                // amount creates an OwnerRef, which posts itself to ZoneController in its
                // constructor before flush is called, and whose run calls checkPayment to queue
                // 5200.
                if (entity.getAmount() == 1 || entity.getAmount() == 4) {
                    dispatchMessage(5300);
                } else {
                    ZoneController controller = ZoneController.getInstance();
                    new OwnerRef(this);
                    controller.flush();
                }
                break;
            }

            case 5200: {
                // 付款确认
                if (entity.getStatus() != 0  || entity.getAmount() != 8) {
                    dispatchMessage(5300);
                    break;
                }
                int payType = entity.getPayType();
                // Pay type 6 shows no dialog: it continues to the request only while the no-hint
                // setting is false, otherwise the chain stops here.
                if (payType == 6) {
                    if (!CommonUtils.getPurchaseNoHint()) {
                        dispatchMessage(5300);
                    }
                    break;
                }
                String message = "";
                Activity activity = this.activity;
                String subject = entity.getSubject();
                String body = entity.getNotifyUrl();
                String safe2 = entity.getSign();
                String safe3 = entity.getSignType();

                // Default text is the pay_need string formatted with the notify url.
                message = activity.getString(R.string.pay_need, body);

                // When subject is "true" the sign text replaces the default, with each {i}
                // placeholder filled by the i-th "_" piece of the sign type, e.g. sign "{0} costs
                // {1}" and sign type "Book_5" give "Book costs 5"; without both values the sign
                // text is used as is.
                if ("true".equals(subject)) {
                    if (!TextUtils.isEmpty(safe2) && !TextUtils.isEmpty(safe3)) {
                        String[] types = safe3.split("_");
                        if (types != null  && types.length > 0) {
                            for (int i = 0; i < types.length; i++) {
                                safe2 = safe2.replaceAll("\\{" + i + "\\}", types[i]);
                            }
                        }
                    }
                    message = safe2;
                }

                // A non-empty extra overrides both texts.
                if (!TextUtils.isEmpty(entity.getExtra())) {
                    message = entity.getExtra();
                }

                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setTitle(R.string.hite_humoral)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_pay, payListener)
                        .setNegativeButton(R.string.cancel, cancelListener);
                // Back on this dialog is handled by PayKeyListener as a cancel.
                builder.setOnKeyListener(keyListener);
                builder.show();
                break;
            }

            // The orientation is kept for a BaseActivity other than PurchaseHintActivity.
            case 5300: {
                // 发送付款请求
                if (activity instanceof BaseActivity && !(activity instanceof PurchaseHintActivity)) {
                    ((BaseActivity) activity).setOrientationSaved(Configuration.ORIENTATION_UNDEFINED);
                }
                // Runs after a saved orientation on a BaseActivity other than PurchaseHintActivity
                // is reset to undefined; the request runs asynchronously and its reply comes back
                // through ResultTaskCallback.onResult, which calls routeResult.
                PaymentHelper.PaymentCallback callback = new ResultTaskCallback(this);
                PaymentHelper.PaymentRequestTask task = new PaymentHelper.PaymentRequestTask(callback);
                task.execute(entity);
                break;
            }

            case 5400: {
                // Retry dialog for the stored result: try again returns to confirmation through
                // PayRecheckListener, cancel ends the attempt through PayCancelListener.
                PaymentHelper.PaymentDialogBuilder builder = new PaymentHelper.PaymentDialogBuilder(activity);
                ResultMessage result = resultBundle.getParcelable("code_result_message");
                builder.setPositiveButton(R.string.try_again, new PayRecheckListener(this));
                builder.setCancelButton(cancelListener);
                builder.buildDialog(result, R.string.payment_again).show();
                break;
            }
            case 5500: {
                // 付款完成
                if (entity.getAmount() == 8 && entity.getPayType() != 6) {
                    PaymentHelper.getChapterIds(entity);
                    // 处理对应书籍的缓存文件
                    if (entity != null) {
                        // An id of -1 skips cache handling.
                        long bookId = entity.getNumericId();
                        if (bookId != -1) {
                            String bookCachePath = "";
                            int payType = entity.getPayType();
                            // Pay types 7, 9 and 10 map to cache kinds 3, 1 and 2; any other type
                            // leaves the path empty, so no cache file is processed.
                            switch (payType) {
                                case 7:
                                    bookCachePath = ChapterLoader.getCachePath(3, bookId);
                                    break;
                                case 9:
                                    bookCachePath = ChapterLoader.getCachePath(1, bookId);
                                    break;
                                case 10:
                                    bookCachePath = ChapterLoader.getCachePath(2, bookId);
                                    break;
                                default:
                                    break;
                            }
                            if (!TextUtils.isEmpty(bookCachePath)) {
                                File cacheFile = new File(FileResolver.resolvePath(bookCachePath));
                                if (cacheFile.exists()) {
                                    FileDownloader.process(cacheFile, new CacheFileCallback());
                                }
                            }
                        }
                    }

                    PaymentHelper.PaymentDialogBuilder builder = new PaymentHelper.PaymentDialogBuilder(activity);
                    ResultMessage result = resultBundle.getParcelable("code_result_message");
                    // Confirm continues to the download through BookshopNavListener; close reports
                    // the result without downloading through RechargeCancelListener.
                    builder.setPositiveButton(R.string.common_btn_confirm, new BookshopNavListener(this));
                    builder.setCancelButton(dismissListener);
                    AlertDialogBuilder dialog = builder.buildDialog(result, R.string.payment_seccuss);
                    // An exception thrown by show is logged instead of leaving handleMessage.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                    break;
                }
                submitPayment(entity.getPayType() == 6);
                break;
            }

            case 6100: {
                // 下载失败
                ResultMessage result = resultBundle.getParcelable("code_result_message");
                // Expects a stored result; shows its description when present, else the generic
                // download_fail text, then ends the attempt.
                String description = result.getDescription();
                if (!TextUtils.isEmpty(description)) {
                    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();;
                } else {
                    Toast.makeText(activity, R.string.download_fail, Toast.LENGTH_SHORT).show();
                }
                dispatchMessage(4900);
                break;
            }

            case 6300: {
                ResultMessage result = resultBundle.getParcelable("code_result_message");
                // Handles code -12, whose title carries a numeric detail index; a missing result
                // or another code ends the attempt via 4900.
                if (result != null && result.getCode() == -12) {
                    String detailIndex = result.getTitle();
                    // A non-numeric index takes the generic failure path (6500).
                    if (!NumberUtils.isNumeric(detailIndex)) {
                        // 失败提示
                        dispatchMessage(6500);
                    } else {
                        int index = Integer.parseInt(detailIndex);
                        switch(index) {
                            case 4: {
                                // sessionId 校验失败
                                if (sessionRetries <= 0) {
                                    dispatchMessage(5100);
                                    sessionRetries++;
                                } else {
                                    ErrorLogger.logError("-- sever sessionId estimate error! --");
                                    dispatchMessage(6500);
                                }
                                break;
                            }

                            case 10: {
                                // Index 10 shows the recharge dialog (6400) once, counted the same
                                // way on rechargeRetries; other indexes go to 6500.
                                if (rechargeRetries <= 0) {
                                    dispatchMessage(6400);
                                    rechargeRetries++;
                                } else {
                                    ErrorLogger.logError("-- sever recharg error! --");
                                    dispatchMessage(6500);
                                }
                                break;
                            }
                            default: {
                                dispatchMessage(6500);
                                break;
                            }
                        }
                    }
                } else {
                    dispatchMessage(4900);
                }
                break;
            }
            case 6400: {
                // 余额不足: the server wants the account recharged first. The dialog offers the
                // recharge page; either way this attempt ends unpaid (4900).
                PaymentHelper.PaymentDialogBuilder builder = new PaymentHelper.PaymentDialogBuilder(activity);
                ResultMessage result = resultBundle.getParcelable("code_result_message");
                builder.setPositiveButton(R.string.recharge_now, new RechargePageListener(this));
                builder.setCancelButton(cancelListener);
                builder.buildDialog(result, R.string.pay_fail).show();
                break;
            }

            case 6500: {
                // Shows the stored result through PaymentHelper.showMessage, then ends the
                // attempt.
                ResultMessage result = resultBundle.getParcelable("code_result_message");
                PaymentHelper.showMessage(result);
                dispatchMessage(4900);
                break;
            }

            case 6600: {
                // 充值账户失败
                PaymentHelper.PaymentDialogBuilder builder = new PaymentHelper.PaymentDialogBuilder(activity);
                ResultMessage result = resultBundle.getParcelable("code_result_message");
                builder.setPositiveButton(R.string.common_btn_confirm, new PayCloseListener(this));
                builder.buildDialog(result, R.string.recharge_session_fail).show();
                break;
            }
            case 6700: {
                // 付款失败
                if (entityStatus == 8) {
                    PaymentHelper.PaymentDialogBuilder builder = new PaymentHelper.PaymentDialogBuilder(activity);
                    ResultMessage result = resultBundle.getParcelable("code_result_message");
                    builder.setPositiveButton(R.string.try_again, new PayRetryListener(this));
                    builder.setCancelButton(cancelListener);
                    builder.buildDialog(result, R.string.pay_fail).show();
                } else {
                    dispatchMessage(5300);
                }
                break;
            }

            case 6800: {
                // 下载完成
                if (entity.getAmount() == 4) {
                    onPayStart(entity);
                }
                if (msg.obj != null && msg.obj instanceof DownloadData) {
                    // When BookshopNavListener turned the zone flag on, this item is kept in
                    // ZoneConfig and the flag is cleared, so a later item, unless the flag is set
                    // again, starts downloading directly.
                    if (ZoneConfig.getInstance().isEnabled()) {
                        ZoneConfig.getInstance().setEnabled(false);
                        ZoneConfig.getInstance().setDownloadData((DownloadData) msg.obj);
                    } else {
                        NdActionDispatcher.startDownload(activity, (DownloadData) msg.obj);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 设置下载路径
     *
     * @param downloadPath
     */
    public final void setDownloadPath(String downloadPath) {
        // Used by submitPayment as the target of the download task; ResultTaskCallback overwrites
        // it for pay type 0.
        this.downloadPath = downloadPath;
    }

    /**
     * 开始付款
     */
    public final void startPayment() {
        // Entry point: queues the payability check; the 5000 stored here is what case 5000 adds
        // 100 to.
        messageCode = 5000;
        sendEmptyMessage(messageCode);
    }

    /**
     * 根据message code分发消息
     *
     * @param msg
     */
    public final void dispatchMessage(int msg) {
        // Overloads Handler.dispatchMessage(Message) rather than overriding it: it only records
        // the code and queues an empty message, so the step runs later on the looper and code
        // after the call runs first.
        messageCode = msg;
        sendEmptyMessage(messageCode);
    }

    /**
     * 进入付款确认
     */
    public final void checkPayment() {
        // Called from OwnerRef.run after the session step.
        dispatchMessage(5200);
    }

    /**
     * 服务器回调响应结果
     *
     * @param result
     */
    void routeResult(ResultMessage result) {
        // The result must be non-null, since getCode is called on it; it is stored first so every
        // following step and listener reads this reply.
        resultBundle.putParcelable("code_result_message", result);
        // 按结果码分发后续消息
        switch (result.getCode()) {
            case -90: {
                dispatchMessage(4900);
                break;
            }

            case -12: {
                dispatchMessage(6300);
                break;
            }

            case 0: {
                // Same effect as dispatchMessage(4800).
                messageCode = 4800;
                sendEmptyMessage(messageCode);
                break;
            }

            case -14: {
                dispatchMessage(6600);
                break;
            }

            case 5: {
                dispatchMessage(5500);
                break;
            }

            default: {
                dispatchMessage(6500);
                break;
            }

        }
    }
    /**
     * Called with true from BookshopNavListener and from case 5500 for pay type 6; with true the
     * status and amount become 4 and the subclass gets handleResult first, and in both cases the
     * download task then runs with the stored result.
     */
    void submitPayment(boolean skipValidation) {
        if (skipValidation) {
            entityStatus = 4;
            entity.setAmount(4);
            ResultMessage result = resultBundle.getParcelable("code_result_message");
            if (result == null) {
                result = new ResultMessage(-90);
            }
            handleResult(result);
        }

        // 执行下载任务
        ResultMessage result = resultBundle.getParcelable("code_result_message");
        Activity activity = this.activity;
        PaymentEntity paymentEntity = entity;
        String downloadPath = this.downloadPath;
        // PaymentTaskCallback turns each downloaded item into message 6800 and sends the task's
        // final result to routeResult.
        PaymentHelper.PaymentCallback callback = new PaymentTaskCallback(this);
        PaymentHelper.ZipDownloadTask downloadTask = new PaymentHelper.ZipDownloadTask(paymentEntity, downloadPath, callback);
        downloadTask.execute(result);
    }

    /**
     * 清除累计重试状态值
     */
    private void resetRetryCounts() {
        sessionRetries = 0;
        rechargeRetries = 0;
    }

    /**
     * Called at the start step (case 4800, or 5000 when payable) and again from case 6800 for
     * amount 4.
     */
    public abstract void onPayStart(PaymentEntity entity);

    /**
     * Gets the stored result, or -90, after the entity amount is set to 4 by submitPayment(true)
     * or the success dialog's close.
     */
    public abstract void handleResult(ResultMessage result);

    /**
     * Called only from case 4900, with the stored result or -90.
     */
    public abstract void onPayFailed(ResultMessage result);

    /**
     * Decides in case 5000 between starting at once and going through the session step.
     */
    public abstract boolean isPayable(PaymentEntity entity);

}
