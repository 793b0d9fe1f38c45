/*
 * Carries out the two delayed actions that ChannelFragment posts on its handler, reading and
 * resetting that fragment's digit-input state. The switch mode maps the typed number to a channel
 * index, selects it through the activity's group model and then schedules the hide. An unknown
 * number gives a toast and hides the overlay at once.
 */
package app.ui

import android.view.View
import android.widget.Toast
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.MyTVApplication
import com.almevia.mytv0.R

/**
 * 两种定时动作：[mode] 为 0 时隐藏频道号覆盖层；为 1 时确认数字输入并切换频道。
 */
class ChannelOverlayTask(
    private val owner: ChannelFragment,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                owner.binding?.number?.text = ""
                owner.view?.visibility = View.GONE
            }

            else -> {
                // The index defaults to the typed number minus one, and a channel whose own number
                // matches wins. Typing 12 gives 11, or that channel's id if one is numbered 12.
                var index = owner.numberInput - 1
                owner.viewModel.channels.find { it.tv.number == owner.numberInput }?.let {
                    index = it.tv.id
                }
                val mainActivity = owner.activity as MainActivity
                val hideTask = owner.hideTask
                val handler = owner.handler
                if (index > -1 && index < mainActivity.viewModel.groupModel.categoryAt(1)!!.channelCount()) {
                    // The old category position is kept so the menu is repositioned only when the
                    // switch moved to another category.
                    val oldCategory = mainActivity.viewModel.groupModel.position
                    mainActivity.viewModel.groupModel.channelAt(index)
                        ?.apply { select(false) }
                    mainActivity.viewModel.groupModel.setPositionPlaying()

                    // 获取当前分类
                    val category = mainActivity.viewModel.groupModel.currentCategory()
                    category?.updatePlaying()

                    // 获取当前分类索引
                    val categoryNew = mainActivity.viewModel.groupModel.position
                    if (categoryNew != oldCategory) {
                        mainActivity.channelMenuFragment.setPosition(categoryNew)
                    }
                    owner.numberInput = 0
                    owner.inputDigits = 0

                    handler.postDelayed(hideTask, owner.hideDelayMillis)
                } else {
                    Toast.makeText(MyTVApplication.instance, R.string.channel_none, Toast.LENGTH_SHORT).show()
                    owner.numberInput = 0
                    owner.inputDigits = 0

                    // A zero delay hides the overlay as soon as the handler gets to it.
                    handler.postDelayed(owner.hideTask, 0)
                }
            }
        }
    }
}
