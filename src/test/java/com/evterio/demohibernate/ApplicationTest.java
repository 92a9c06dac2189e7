/*
 * Starts the application from its own web.xml in an embedded Jetty and requests /controleur twice,
 * as a user would; then checks on its own that the filter closes the session when the chain fails,
 * and its factory when it is destroyed.
 */
package com.evterio.demohibernate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.hibernate.classic.Session;
import org.junit.Test;

import com.evterio.demohibernate.filtres.FiltreSession;

/**
 * Each test observes the filter from outside: the first captures everything written to standard
 * error during two real requests and searches it for session counters, the second drives the
 * filter directly with a stub request whose only behaviour is to record attributes.
 */
public class ApplicationTest {

	@Test
	public void chaqueRequeteOuvreEtFermeUneSession() throws Exception {
		// Port 0 lets the system choose a free port, read back from the connector when the URL is
		// built.
		Server server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		// Makes a failing webapp startup throw from start() instead of serving errors.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Swapped before start so output from both requests reaches the buffer.
		System.setErr(new PrintStream(log, true, "UTF-8"));
		try {
			server.start();
			URL url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/controleur");
			for (int i = 0; i < 2; i++) {
				try (InputStream in = url.openStream(); Scanner page = new Scanner(in, "UTF-8")) {
					// The "\A" delimiter makes next() return the whole body in one token.
					assertTrue(page.useDelimiter("\\A").next().contains("<h1>Manipulation Session Hibernate : Technique N°2 (Filtre HTTP)</h1>"));
				}
			}
		} finally {
			// Restored in finally so a failed request cannot leave standard error captured.
			System.setErr(err);
			server.stop();
		}
		String statistiques = log.toString("UTF-8");
		// Requiring both counts 1 and 2 shows one open and one close per request.
		for (String ligne : new String[] { "sessions opened: 1", "sessions closed: 1", "sessions opened: 2", "sessions closed: 2" }) {
			assertTrue(ligne, statistiques.contains(ligne));
		}
	}

	@Test
	public void laSessionEstFermeeQuandLaChaineEchoue() throws Exception {
		FiltreSession filtre = new FiltreSession();
		filtre.init(null);
		Map<String, Object> attributs = new HashMap<>();
		// The handler treats every call as setAttribute(name, value), storing args[0] as key.
		ServletRequest requete = (ServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletRequest.class }, (proxy, methode, args) -> attributs.put((String) args[0], args[1]));
		assertThrows(ServletException.class, () -> filtre.doFilter(requete, null, (req, rep) -> {
			throw new ServletException("échec de la chaîne");
		}));
		// The filter published its session under this name before the chain threw.
		Session session = (Session) attributs.get("hibernate.session");
		assertFalse(session.isOpen());
		filtre.destroy();
		assertTrue(session.getSessionFactory().isClosed());
	}
}
