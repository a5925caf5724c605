package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Xml;

import com.zallarel.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

import app.support.vector.drawable.ColorEvaluator;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AnimatorInflateTest {
    @Test
    public void inflatesSetWithKeyframesAndPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XmlPullParser parser = context.getResources().getXml(R.animator.inflate_check);
        AnimatorSet set = (AnimatorSet) AppUtils.parseAnimatorSet(context, context.getResources(),
                context.getTheme(), parser, Xml.asAttributeSet(parser), null, 0, 1f);

        List<Animator> children = set.getChildAnimations();
        assertEquals(3, children.size());
        assertEquals(1000, set.getTotalDuration());
        ObjectAnimator alpha = (ObjectAnimator) children.get(0);
        assertEquals("alpha", alpha.getPropertyName());
        alpha.setCurrentFraction(0.5f);
        assertEquals(0.5f, (Float) alpha.getAnimatedValue(), 1e-6f);

        ObjectAnimator color = (ObjectAnimator) children.get(1);
        Object pvh = color.getValues()[0];
        assertSame(ColorEvaluator.INSTANCE, ReflectionHelpers.getField(pvh, "mEvaluator"));
        List<Keyframe> frames = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(pvh, "mKeyframes"), "getKeyframes");
        float[] fractions = {0f, 0.2f, 0.5f, 0.8f, 1f};
        for (int i = 0; i < 5; i++) {
            assertEquals(fractions[i], frames.get(i).getFraction(), 1e-6f);
        }
        color.setInterpolator(null);
        color.setCurrentFraction(0.35f);
        assertEquals(0xff807f00, color.getAnimatedValue("color"));

        ObjectAnimator path = (ObjectAnimator) children.get(2);
        path.setCurrentFraction(0.5f);
        assertEquals(10f, (Float) path.getAnimatedValue("x"), 0.05f);
        assertEquals(-10f, (Float) path.getAnimatedValue("y"), 0.05f);
    }
}
