/*
 * Loads images into views through Glide in two ways: photos through a URL loader that takes each
 * photo's own URL, and avatars through the URL a social network builds from a user name or id.
 * Every request goes through animate, so the caller's crossFade flag picks between fading in and
 * showing at once. The avatar path looks the network up by name in the shared SocialManager. The
 * signed-in user's avatar tries Facebook, then Twitter, then Google.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.elnovik.model.Comment;
import com.elnovik.model.Photo;
import com.elnovik.social.SocialManager;
import com.elnovik.social.SocialNetwork;
import com.facebook.Profile;

/**
 * Loads photos and avatars with Glide. Avatars come from the social network's avatar URL.
 */
public class ImageLoader {

    private final Context mContext;

    public ImageLoader(Context context) {
        mContext = context;
    }

    /** Loads the photo; crossFade fades it in, otherwise it appears at once. */
    public void loadImage(Photo photo, ImageView view, boolean crossFade, RequestListener<Photo, GlideDrawable> listener) {
        // The anonymous loader lets Glide take a Photo as its model and fetch from getUrl, which
        // ignores the requested width and height.
        DrawableRequestBuilder<Photo> request = Glide.with(mContext).using(new BaseGlideUrlLoader<Photo>(mContext) {
            @Override
            protected String getUrl(Photo model, int width, int height) {
                return model.getUrl();
            }
        }).load(photo).listener(listener);
        animate(request, crossFade).into(view);
    }

    public void loadAvatar(ImageView view, Comment comment, boolean crossFade) {
        load(view, comment.networkName, comment.userName, crossFade);
    }

    /** The avatar of the first signed-in network; nothing is loaded when none is signed in. */
    public void loadUserAvatar(ImageView view) {
        SocialManager manager = SocialManager.getInstance();
        for (SocialNetwork network : new SocialNetwork[]{manager.getFacebookSocial(), manager.getTwitterSocial(), manager.getGoogleSocial()}) {
            if (network.isLoggedIn()) {
                // Facebook's and Google's avatar URLs take the account id, not the name.
                loadUserAvatar(view, network.getNetworkName(), network == manager.getFacebookSocial()
                        ? Profile.getCurrentProfile().getId()
                        : network == manager.getGoogleSocial() ? manager.getGoogleSocial().getUserId() : network.getUsername());
                return;
            }
        }
    }

    public void loadUserAvatar(ImageView view, String networkName, String userName) {
        load(view, networkName, userName, true);
    }

    private void load(ImageView view, String networkName, String userName, boolean crossFade) {
        SocialNetwork network = SocialManager.getInstance().getSocialWithNetworkName(networkName);
        // An unknown network name leaves the URL null, and the request still goes into the view,
        // so an earlier request on a recycled view is still replaced.
        String url = network == null ? null : network.getAvatarURL(userName);
        animate(Glide.with(mContext).load(url), crossFade).into(view);
    }

    /**
     * Shared by both request kinds: crossFade fades the drawable in, and dontAnimate turns off
     * every animation, the default one included.
     */
    private static <T> DrawableRequestBuilder<T> animate(DrawableRequestBuilder<T> request, boolean crossFade) {
        return crossFade ? request.crossFade() : request.dontAnimate();
    }
}
