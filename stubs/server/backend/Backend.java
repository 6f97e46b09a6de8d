// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in (stubs/server): a small HTTP server on 127.0.0.1 that plays the app's
 * backend for runs and tests. It answers the app's form POSTs (and multipart uploads and GETs)
 * with the app's envelope {@code {"code":int,"msg":"…","items":…}} (code 0 = success), computed
 * from an in-memory {@link Store} filled from seed.json (what an operator would configure: tags,
 * cities, provinces, gifts, refuse reasons, recommended apps, products, seed users and tasks).
 * No canned answers: each handler reads and changes the store.
 *
 * Pieces: {@link Router} (path -> {@link Handler}), {@link Request} (form, query and multipart
 * parsing, session check), {@link Reply} (envelope or bytes), {@link Store} + the *Rec row classes
 * + {@link Config}, and one {@link Api} class per domain (UserApi, TaskApi, AdApi, MessageApi,
 * FileApi, MiscApi, ...), listed in {@link #APIS}. A path nobody registered answers HTTP 404, is
 * logged and kept in {@link #missing()}.
 *
 * Use: {@code Backend b = Backend.start(0); ... b.url() ... b.store() ... b.stop();} in a test
 * (0 = a free port; point the app's "lexiang.server" property at b.url()), or by hand:
 * {@code java -cp <classes>:gson-2.10.1.jar backend.Backend [port]} (default 8080).
 * System property "lexiang.seed" names another seed file; "lexiang.backend.quiet=true" logs only
 * unknown paths and errors.
 */
public final class Backend {
	/** The domains, each registering its paths. */
	private static final Api[] APIS = {
			new AccountApi(), new AdApi(), new AwardApi(), new ChannelApi(), new CityApi(),
			new DocumentApi(), new FileApi(), new GiftApi(), new HomePageApi(), new InviteApi(),
			new MessageApi(), new MessageBoxApi(), new MiscApi(), new MyPublishApi(), new NewsApi(),
			new PublishApi(), new RecommendAppApi(), new ReviewApi(), new ScratchcardApi(),
			new SecurityApi(), new ShopApi(), new SignApi(), new TaskApi(), new TaskDetailApi(),
			new TaskSearchApi(), new UserApi(), new WalletApi(), new WebPageApi() };

	private final HttpServer server;
	private final ExecutorService pool;
	private final Store store;
	private final Router router;
	private final List<String> missing = Collections.synchronizedList(new ArrayList<String>());

	private Backend(HttpServer server, ExecutorService pool, Store store, Router router) {
		this.server = server;
		this.pool = pool;
		this.store = store;
		this.router = router;
	}

	/** Starts on 127.0.0.1:port (0 = any free port) with a store loaded from the seed. */
	public static Backend start(int port) throws IOException {
		return start(port, Store.load());
	}

	/** Starts on 127.0.0.1:port with this store. */
	public static Backend start(int port, Store store) throws IOException {
		Router router = new Router();
		for (Api api : APIS) {
			api.register(router, store);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		final Backend b = new Backend(server, pool, store, router);
		server.createContext("/", b::serve);
		server.setExecutor(pool);
		server.start();
		log("listening on " + b.url());
		return b;
	}

	/** "http://127.0.0.1:<port>". */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The data this backend holds (for tests: seed more, or check what a screen changed). */
	public Store store() {
		return store;
	}

	/** Paths the app asked for that no domain serves, in order (also logged). */
	public List<String> missing() {
		synchronized (missing) {
			return new ArrayList<String>(missing);
		}
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Backend b = start(port);
		System.out.println(b.url());
		System.out.flush();
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- serving

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		String path = ex.getRequestURI().getPath();
		try {
			Request q = Request.parse(ex, store, port());
			path = q.path;
			Handler h = router.find(q.path);
			if (h == null) {
				missing.add(q.path);
				log("NO SUCH PATH " + ex.getRequestMethod() + " " + q.path + " " + q.params());
				reply = Reply.notFound();
			} else {
				if (!quiet()) {
					log(ex.getRequestMethod() + " " + q.path + " " + q.params()
							+ (q.files().isEmpty() ? "" : " +" + q.files().size() + " file(s)"));
				}
				try {
					synchronized (store) {
						reply = h.handle(q);
					}
				} catch (ApiError e) {
					reply = Reply.fail(e.code, e.getMessage());
				}
			}
		} catch (Exception e) {
			log("ERROR on " + path + ": " + e);
			e.printStackTrace();
			reply = Reply.fail(500, "server error: " + e);
		}
		byte[] body = reply.body();
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static boolean quiet() {
		return Boolean.getBoolean("lexiang.backend.quiet");
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}
}
