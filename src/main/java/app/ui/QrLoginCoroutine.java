package app.ui;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

/** Creates a WeChat login code and polls it (WechatQrLoader.kt); launched by startQrLogin. */
public final class QrLoginCoroutine extends LoginDialogTask {
    public final LoginDialogFragment fragment;

    public QrLoginCoroutine(LoginDialogFragment fragment, Continuation completion) {
        super(completion);
        this.fragment = fragment;
    }

    @Override
    final LoginDialogTask copy(Continuation completion) {
        return new QrLoginCoroutine(fragment, completion);
    }

    @Override
    final Object run(CoroutineScope scope, Continuation continuation) {
        return WechatQrLoaderKt.WechatQrLoader(scope, fragment, continuation);
    }
}
