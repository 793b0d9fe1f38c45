package app.ui;

/** A channel row that shows the channel's favourite state (the ♥/♡ of a TV channel row). */
public interface FavoriteHandler {
    void onFavoriteChanged(boolean liked);
}
