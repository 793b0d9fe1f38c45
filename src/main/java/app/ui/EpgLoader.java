package app.ui;

import android.util.Log;

import app.model.ChannelModel;
import app.net.HttpClientProvider;
import app.prefs.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads today's programme list of one channel for the phone overlay; PlayerController.bindTv
 * launches it on the overlay's IO scope when the channel has no entries. It asks the EPG host (the
 * origin of the EPG address in pref "epg") for GET /?ch=title&amp;date=yyyy-MM-dd, a JSON object
 * {"epg_data":[{"title","start":"HH:mm","end":"HH:mm"}]}, parses it with that date, stores the
 * entries on the channel and redraws the overlay on the main thread. Any failure leaves the channel
 * without entries, so the overlay keeps its built hourly schedule.
 */
public final class EpgLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /** The EPG address used while pref "epg" holds none (the address a settings reset writes). */
    public static final String DEFAULT_EPG = "http://epg.51zmt.top:8000/cc.xml";

    public final PlayerController controller;
    public final String title;
    public final ChannelModel channel;

    public EpgLoader(PlayerController controller, String title, ChannelModel channel, Continuation completion) {
        super(2, completion);
        this.controller = controller;
        this.title = title;
        this.channel = channel;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((EpgLoader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new EpgLoader(controller, title, channel, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        String epg = AppPrefs.sp.getString("epg", "");
        HttpUrl base = HttpUrl.parse(epg == null || epg.isEmpty() ? DEFAULT_EPG : epg);
        if (base == null) {
            base = HttpUrl.parse(DEFAULT_EPG);
        }
        HttpUrl url = base.newBuilder().encodedPath("/").query(null)
                .addQueryParameter("ch", title).addQueryParameter("date", date).build();
        String json = null;
        try (Response response = HttpClientProvider.okHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                json = body.string();
            }
        } catch (Exception e) {
            Log.w("EpgLoader", "EPG request failed: " + url, e);
        }
        if (json == null) {
            return Unit.INSTANCE;
        }
        List list = PlayerController.parseEpg(controller, json, date);
        if (list.isEmpty()) {
            return Unit.INSTANCE;
        }
        controller.mainHandler.post(() -> {
            channel.epgList = list;
            // Only the channel still shown is redrawn; another channel's entries wait on the model.
            if (controller.currentTv == channel) {
                controller.updateProgress();
                controller.updateEpgList();
                if (controller.isVisible()) {
                    controller.updateSchedule();
                }
            }
        });
        return Unit.INSTANCE;
    }
}
