package unnamed

import com.almevia.mytv0.MainActivity
import kotlinx.coroutines.CoroutineScope

/** The start-up job MainActivity launches in the view model's scope: cached or bundled channels, then the EPG cache. */
class InitTask(private val vm: MainViewModel, private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = vm.initChannels(activity)
}
