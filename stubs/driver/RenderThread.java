/**
 * Stands in, for the phone driver, for the render thread that ends the animators run on it (such as
 * a circular reveal): the phone has no render thread, so such an animator would never end and an
 * animator set playing it would ask for frames forever. Each one ends after its duration on the main
 * looper, as the render thread reports it. The rest of the animator stays native. Registered by
 * robolectric.properties beside the driver's classes.
 */
package driver;

import android.graphics.animation.RenderNodeAnimator;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = RenderNodeAnimator.class, isInAndroidSdk = false, minSdk = 35, callNativeMethodsByDefault = true)
public class RenderThread {
    private static final Map<Long, RenderNodeAnimator> animators = new HashMap<>();

    @Implementation
    protected static void nSetListener(final long animator, final RenderNodeAnimator listener) {
        animators.put(animator, listener);
    }

    @Implementation
    protected static void nStart(final long animator) {
        final RenderNodeAnimator listener = animators.remove(animator);
        new Handler(Looper.getMainLooper()).postDelayed(() -> ReflectionHelpers.callStaticMethod(RenderNodeAnimator.class,
                "callOnFinished", ReflectionHelpers.ClassParameter.from(RenderNodeAnimator.class, listener)),
                listener.getStartDelay() + listener.getDuration());
    }
}
