package com.taldenor.mycity.host;

import android.app.Application;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the stand-in API server, then the app as a phone starts it, then the user
 * steps of the system property "steps" (separated by ";"). After the start and after each step it
 * writes target/screens/NN-Activity.png and prints the activity and the texts it shows. The app's
 * data (preferences, databases, files) is kept in target/app-data and its granted permissions in
 * target/app-permissions from one start to the next, as a phone keeps them.
 *
 *   mvn -q test -Dtest=Start -Dsteps="allow;tap=assistant_validate_action"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final Path KEPT = Path.of("target/app-data");
    private static final Path GRANTED = Path.of("target/app-permissions");
    private static int sOutsideShown;
    private static int sToastsShown;

    @Test
    public void run() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Path data = app.getDataDir().toPath();
        if (Files.isDirectory(KEPT)) {
            copy(KEPT, data);
        }
        if (Files.exists(GRANTED)) {
            shadowOf(app).grantPermissions(Files.readAllLines(GRANTED).toArray(new String[0]));
        }
        AppHost host = AppHost.launch();
        System.out.println("API server: " + AppHost.server().baseUrl());
        show(host, 0, "start");
        String[] steps = System.getProperty("steps", "").split(";");
        int n = 0;
        // The app's own exit (System.exit) closes the app as on a phone: the run ends there, its data kept.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new AppExit("the app exits (System.exit(" + status + ")): it closes");
            }
        });
        try {
            for (String step : steps) {
                if (!step.isBlank()) {
                    String note = host.play(step.trim());
                    show(host, ++n, note == null ? step.trim() : step.trim() + " (" + note + ")");
                }
            }
        } catch (RuntimeException e) {
            Throwable exit = e;
            while (exit != null && !(exit instanceof AppExit)) {
                exit = exit.getCause();
            }
            if (exit == null) {
                throw e;
            }
            System.out.println(exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        delete(KEPT);
        copy(data, KEPT);
        Files.write(GRANTED, List.of(grantedPermissions(app)));
    }

    private static String[] grantedPermissions(Application app) {
        return Stream.of(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA)
                .filter(p -> app.checkSelfPermission(p) == android.content.pm.PackageManager.PERMISSION_GRANTED)
                .toArray(String[]::new);
    }

    private static void show(AppHost host, int n, String step) throws IOException {
        String name = host.top() == null ? "none" : host.top().getClass().getSimpleName();
        if (host.top() != null) {
            host.screenshot(new File(String.format("target/screens/%02d-%s.png", n, name)));
        }
        System.out.printf("%02d %-28s -> %s%n", n, step, host.describe());
        while (host.outside().size() > sOutsideShown) {
            System.out.println("   handed on outside the app: " + host.outside().get(sOutsideShown++));
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        while (toasts.size() > sToastsShown) {
            System.out.println("   toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(sToastsShown++)), "text"));
        }
    }

    /** The app's call of System.exit, stopped so that the run can end as the app closes. */
    private static final class AppExit extends SecurityException {
        AppExit(String message) {
            super(message);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }
}
