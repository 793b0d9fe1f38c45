package app.model

/** State of the last channel-config check (SourceModel.refresh): FAILED when the backend was not reached. */
enum class SwitchMode { NONE, FAILED }

class SwitchState {
    @JvmField var mode = SwitchMode.NONE
}
