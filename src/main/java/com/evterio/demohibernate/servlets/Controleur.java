/*
 * Answers GET requests with a static HTML page describing the session open/close cycle done by the
 * HTTP filter, without reading the request attribute itself. Opening, closing and statistics
 * logging all happen in the filter that wraps this servlet, so this page is only the visible end
 * of each filtered request.
 */
package com.evterio.demohibernate.servlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class Controleur
 */
public class Controleur extends HttpServlet {
	/**
	 * Fixed serialization identifier, since HttpServlet is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The content type is set before getWriter is called so that the writer is created for
		// this HTML response.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<HTML>");
		out.println("<HEADER><TITLE>Ouverture / Fermeture de la Session Hibernate dans le controleur</TITLE></HEADER>");
		out.println("<BODY>");
		out.println("<h1>Manipulation Session Hibernate : Technique N°2 (Filtre HTTP)</h1>");
		out.println("<a href='http://www.formation.example/formation-java/formation-framework-java-hibernate.html'><img border=0 align='right' src='http://www.formation.example/formation-java/IMG/png/promo-formation-hibernate.png' ALT='Votre formation HIBERNATE avec Acme, spécialiste formation java depuis 2005' title ='Votre formation HIBERNATE avec Acme, spécialiste formation java depuis 2005'/></a>");
		out.println("ça y est ! Vous avez effectué un cycle de récupération / utilisation / fermeture d'une Session hibernate grace à un filtre HTTP.");
		out.println("<p>Nous avons tracé les statistiques hibernate après chaque fermeture de Session Hibernate");
		// The relative link 'controleur' requests this servlet again, so each click passes through
		// the filter once more and adds one open/close pair to the logged statistics.
		out.println("<p>Analysez les Statistiques de la Session hibernate dans les logs après chaque <a href='controleur'>sollicitation du Controleur</a>.");
		out.println("<p> 2 constats <ul><li>le nb de d'objets session utilisé incrémente</li> <li> Il y a exactement le même nb d'objets Session ouvert que fermé</li></ul>");
		out.println("<p>MEILLEURE PRATIQUE (Voir technique N°3: TP 11 et 12): Mettre en oeuvre une <b>Couche de service + Délégation vers couche DAO et autres classes</b>. Si utilisation d'un framework faire des sessions local au thread (<b>ThreadLocal</b>). ");
		out.println("<p>Le chemin le plus court pour avoir les réflexes et la méthode du bon développeur HIBERNATE : <a href='http://www.formation.example/formation-java/formation-framework-java-hibernate.html'>Formation Hibernate ACME</a> !");
		out.println("</BODY>");
		out.println("</HTML>");
		// Closing the writer commits and ends the response, so nothing can be written after this
		// point.
		out.close();
	}

}
