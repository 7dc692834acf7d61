package app;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in for the pronunciation service and the file server: python's plain static file
 * server on 127.0.0.1, serving stubs/server, on a port the system chooses. The app is pointed at
 * it with the system properties saol.pronunciation.url and saol.files.url.
 */
public class StubServer implements AutoCloseable
{
    private final Process process;
    public final String baseUrl;

    public StubServer() throws Exception
    {
        // Port 0 lets the system pick a free port, and -u keeps the first line, which names the
        // port, from sitting in a buffer.
        process = new ProcessBuilder("python3", "-u", "-m", "http.server", "0", "--bind", "127.0.0.1",
                "--directory", new File("stubs/server").getAbsolutePath())
                .redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Matcher port = Pattern.compile("port (\\d+)").matcher(output.readLine());
        if (!port.find())
            throw new IllegalStateException("The file server did not start");
        baseUrl = "http://127.0.0.1:" + port.group(1) + "/";
        // Keeps reading the server's output so a full pipe never blocks it.
        Thread drain = new Thread(() -> { try { while (output.readLine() != null) { } } catch (Exception e) { } });
        drain.setDaemon(true);
        drain.start();
        System.setProperty("saol.pronunciation.url", baseUrl + "pronounce/");
        System.setProperty("saol.files.url", baseUrl + "html_files/");
    }

    @Override
    public void close()
    {
        System.clearProperty("saol.pronunciation.url");
        System.clearProperty("saol.files.url");
        process.destroy();
    }
}
