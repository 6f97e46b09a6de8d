/*
 * Receives incoming SMS broadcasts and hands the body text of each message to a listener set
 * through setListener.
 */
package com.lantenix.lexiang.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSBroadcastReceiver extends BroadcastReceiver
{
    // SMS短信内容变化监听接口
    private static SmsListener listener;

    /**
     * The listener is static, so setting it on any instance applies to every instance, including
     * ones the system creates for broadcasts.
     */
    public void setListener(SmsListener mlistener) {
        listener = mlistener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
        {
            // 从intent.getExtras()中获取一个包含pdus字段的Bundle对象，然后使用键值pdus获取包含了PDUs数据的Object数组
            Bundle bundle = intent.getExtras();
            Object pdus[] = (Object[]) bundle.get("pdus");
            // Each PDU is decoded and reported on its own, so a message sent in several parts
            // reaches the listener as several calls.
            for (int i = 0; i < pdus.length; i++ )
            {
                // 生成SMS消息
                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[i]);
                // 获取消息发送人
                message.getDisplayOriginatingAddress();
                String strMsg = message.getDisplayMessageBody();
                Date date = new Date(message.getTimestampMillis()); // 短信时间
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                // 将每条短信内容通知监听者
                listener.onSmsReceived(strMsg);
            }
        }
    }

    public interface SmsListener {
        public void onSmsReceived(String messageText);
    }
}
