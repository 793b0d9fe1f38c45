/*
 * Runs one request received by RemoteConfigServer. Type 0 parses a JSON body and removes the
 * source with the given id. Type 1 parses a JSON body and stores an EPG value. Any other type
 * switches the view model to a config URI. Removal copies the source list, drops the match,
 * publishes the copy through LiveData, saves it as JSON under the sources preference, and emits an
 * index and change-count pair for observers. LiveData.setValue must be called on the main thread,
 * so run has to execute there.
 */
package app.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.almevia.mytv0.MyTVApplication;
import com.almevia.mytv0.data.Global;
import com.almevia.mytv0.data.ReqSettings;
import com.almevia.mytv0.data.ReqSources;
import com.almevia.mytv0.data.Source;

import java.util.Iterator;
import java.util.List;

import app.model.SourceModel;
import app.prefs.AppPrefs;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs a request taken by RemoteConfigServer. Type 0 removes a source, 1 stores an EPG setting,
 * and any other value loads config. For 0 and 1, payload holds the raw JSON request body.
 */
public final class ServerTask implements Runnable {
    /**
     * 0 and 1 pick the JSON handlers; every other value loads a config URI.
     */
    public final int type;
    public final String payload;
    public final RemoteConfigServer owner;

    public ServerTask(String payload, RemoteConfigServer owner, int type) {
        this.type = type;
        this.payload = payload;
        this.owner = owner;
    }

    /**
     * Always builds the config-loading variant (type 2), with the config uri as the payload.
     */
    public ServerTask(RemoteConfigServer owner, String uri) {
        this.type = 2;
        this.owner = owner;
        this.payload = uri;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                String body = this.payload;
                RemoteConfigServer server = this.owner;
                Intrinsics.checkNotNullParameter(server, "this$0");
                Global global = Global.INSTANCE;
                global.getClass();
                // Gson maps the body onto ReqSources. The source id must be non-empty, or removal
                // is refused with a log line.
                ReqSources req = (ReqSources) Global.getGson().fromJson(body, ReqSources.class);
                Log.i("SimpleServer", "req " + req);
                if (req.getSourceId().length() > 0) {
                    SourceModel sourceModel = server.viewModel.sourceModel;
                    String id = req.getSourceId();
                    sourceModel.getClass();
                    Intrinsics.checkNotNullParameter(id, "id");
                    if (!sourceModel.getSources().isEmpty()) {
                        Iterator it = sourceModel.getSources().iterator();
                        // Linear search for the first source with an equal id; index ends at -1
                        // when none matches. Ids a, b, c searched for b give 1.
                        int index = 0;
                        while (true) {
                            if (!it.hasNext()) {
                                index = -1;
                                break;
                            }
                            if (Intrinsics.areEqual(((Source) it.next()).getId(), id)) {
                                break;
                            }
                            index++;
                        }
                        if (index != -1) {
                            // Removal works on a mutable copy, so the earlier list is not modified
                            // before the new one is published.
                            List allSources = CollectionsKt.toMutableList(sourceModel.getSources());
                            allSources.remove(index);
                            List sourceList = allSources;
                            sourceModel.sourcesLiveData.setValue(sourceList);
                            global.getClass();
                            String json = Global.getGson().toJson(sourceModel.getSources(), Global.getSourceListType());
                            if (json == null) {
                                json = "";
                            }
                            SharedPreferences sp = AppPrefs.sp;
                            if (sp == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("sp");
                                throw null;
                            }
                            // The shortened list is stored under the sources key, so the saved
                            // copy follows the list just published.
                            sp.edit().putString("sources", json).apply();
                            // The pair holds the removed index and the change count before the
                            // increment. With count 0 and index 2, observers get (2, 0) and the
                            // count becomes 1, so two removals at the same index still carry
                            // different pairs.
                            Pair removed = new Pair(index, sourceModel.changeCount);
                            sourceModel.removedLiveData.setValue(removed);
                            sourceModel.changeCount++;
                            Log.i("SimpleServer", "remove source success " + req.getSourceId());
                            // break leaves the switch and skips the failure log below.
                            break;
                        } else {
                            Log.i("Sources", "sourceId is not exists");
                        }
                    } else {
                        Log.i("Sources", "sources is empty");
                    }
                    // Reached when the list is empty or no source has that id.
                    Log.i("SimpleServer", "remove source failure " + req.getSourceId());
                } else {
                    Log.i("SimpleServer", "remove source failure, sourceId is empty");
                }
                break;
            }
            case 1: {
                String settingsBody = this.payload;
                RemoteConfigServer server = this.owner;
                Intrinsics.checkNotNullParameter(server, "this$0");
                Global configGlobal = Global.INSTANCE;
                configGlobal.getClass();
                // Only the epg field is read from the request.
                ReqSettings settings = (ReqSettings) Global.getGson().fromJson(settingsBody, ReqSettings.class);
                // A missing epg field leaves the stored value untouched and shows a different
                // toast.
                if (settings.getEpg() != null) {
                    String epg = settings.getEpg();
                    SharedPreferences pref = AppPrefs.sp;
                    if (pref == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sp");
                        throw null;
                    }
                    pref.edit().putString("epg", epg).apply();
                    // The view model is asked to reload EPG once the new value has been written.
                    server.viewModel.reloadEpg();
                    Toast.makeText(MyTVApplication.instance, 2131820603, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyTVApplication.instance, 2131820602, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                RemoteConfigServer server = this.owner;
                Intrinsics.checkNotNullParameter(server, "this$0");
                String uri = this.payload;
                // The config URI is parsed and passed on, with the other two arguments null.
                server.viewModel.switchToUri(Uri.parse(uri), null, null);
                break;
            }
        }
    }
}
