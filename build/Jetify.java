// Build step: rewrites an AAR built on the old Android support library to androidx names with
// the Jetifier processor (classes, layouts, manifest). Used for the served libraries that are still
// on the support library (SmartRefreshLayout, recyclerview-swipe).
// Usage: java -cp <jetifier class path> build/Jetify.java IN.aar OUT.aar [IN.aar OUT.aar ...]
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null);
        Set<FileMapping> files = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        processor.transform2(files, true, false);
    }
}
