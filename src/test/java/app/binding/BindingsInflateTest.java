package app.binding;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.payiq.vilkku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every binding in app.binding works with its layout: the ones with inflate inflate into a
 * FrameLayout, and each bind-only part binds its own layout (FooBinding binds R.layout.foo,
 * FooBinding2 R.layout.foo2 or else R.layout.foo).
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {

    @Test
    public void everyBindingInflatesOrBinds() throws Exception {
        File dir = new File(ToolbarBinding.class.getResource("ToolbarBinding.class").toURI()).getParentFile();
        List<String> failed = new ArrayList<>();
        int checked = 0;
        for (String file : dir.list()) {
            if (!file.endsWith("Binding.class") && !file.endsWith("Binding2.class")) continue;
            String name = file.substring(0, file.length() - ".class".length());
            Class<?> type = Class.forName("app.binding." + name);
            // An activity's inflater each: the ride-order pages hold <fragment> tags with the same ids.
            Context context = new ContextThemeWrapper(Robolectric.buildActivity(FragmentActivity.class).setup().get(), R.style.AppTheme);
            LayoutInflater inflater = LayoutInflater.from(context);
            try {
                try {
                    Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                    inflate.invoke(null, inflater, new FrameLayout(context), false);
                } catch (NoSuchMethodException bindOnly) {
                    View root = inflater.inflate(layoutOf(context, name), new FrameLayout(context), false);
                    type.getMethod("bind", View.class).invoke(null, root);
                }
                checked++;
            } catch (InvocationTargetException | RuntimeException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                failed.add(name + ": " + cause);
            }
        }
        assertTrue("failed: " + failed, failed.isEmpty());
        assertTrue("no bindings found", checked > 0);
    }

    private static int layoutOf(Context context, String binding) {
        String snake = binding.replaceFirst("Binding", "").replaceAll("(?<=.)([A-Z])", "_$1").toLowerCase();
        int id = context.getResources().getIdentifier(snake, "layout", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(
                snake.replaceAll("\\d$", ""), "layout", context.getPackageName());
    }
}
