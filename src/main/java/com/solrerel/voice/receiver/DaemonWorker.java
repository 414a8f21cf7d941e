/*
 * Keeps two background services running through WorkManager while the app holds a token. A run
 * with an empty token returns without doing anything. Otherwise it starts BluetoothService and
 * NetWorkerService if they are not running. Only when NetWorkerService was already running does it
 * enqueue another one-time DaemonWorker, so the runs form a self-rescheduling chain whose spacing
 * depends on platform level and device brand. Any exception is logged and reported as retry.
 */
package com.solrerel.voice.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;

import java.util.concurrent.TimeUnit;

import unnamed.AppUtils;
import unnamed.Logger;

public class DaemonWorker extends Worker {
    public final Context context;

    public DaemonWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        try {
            // An empty token ends the run as success without scheduling a follow-up, which stops
            // the chain.
            if (TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
                return Result.success();
            }
            //1. 先判断BluetoothService是否在运行
            if (!AppUtils.isServiceRunning(context, BluetoothService.class)) {
                // 如果没在运行，则重新启动服务
                context.startService(new Intent(context, BluetoothService.class));
            }
            //2. 再判断NetWorkerService是否在运行
            if (!AppUtils.isServiceRunning(context, NetWorkerService.class)) {
                // 如果没在运行，则重新启动服务
                context.startService(new Intent(context, NetWorkerService.class));
            } else {
                // The next run's delay depends on the device: 5 seconds below API 26, 30 seconds
                // on API 26+ for one specific brand, and 15 minutes for all other brands.
                if (Build.VERSION.SDK_INT < 26) {
                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DaemonWorker.class)
                            .setInitialDelay(5, TimeUnit.SECONDS)
                            .build();
                    WorkManager.getInstance(context).enqueue(request);
                } else {
                    String brand = Build.BRAND.toLowerCase();
                    if ("vivo".equals(brand)) {
                        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DaemonWorker.class)
                                .setInitialDelay(30, TimeUnit.SECONDS)
                                .build();
                        WorkManager.getInstance(context).enqueue(request);
                    } else {
                        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DaemonWorker.class)
                                .setInitialDelay(15, TimeUnit.MINUTES)
                                .build();
                        WorkManager.getInstance(context).enqueue(request);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e.toString());
            // Returning retry makes WorkManager run this work again using its backoff, instead of
            // dropping it.
            return Result.retry();
        }
        return Result.success();
    }
}
