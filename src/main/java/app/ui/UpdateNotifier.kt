package app.ui

import androidx.lifecycle.MutableLiveData

/** The network-type event MainActivity observes (MainActivityCallback 5 takes it as IspType). */
object UpdateNotifier {
    val updateEvent = MutableLiveData<IspType>()
}
