/*
 * Opens one Hibernate Session per filtered request from a SessionFactory built once in init, and
 * closes it after the rest of the filter chain has run. The session reaches downstream code only
 * as the request attribute "hibernate.session", so servlets behind this filter read it from there
 * instead of opening their own. init must have run before doFilter, because doFilter relies on the
 * shared factory field.
 */
package com.evterio.demohibernate.filtres;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.classic.Session;
import org.hibernate.stat.Statistics;

/**
 * Servlet Filter implementation class FiltreSession
 * 
 * Ce filtre 
 * - init de la SessionFactory à travers le fichier de configuration hibernate
 * - implemente la doFilter
 */
public class FiltreSession implements Filter {

    
	// MEMO:
	// SessionFactory : 1 pour toute l'appli. On la crée au début ici.
	// Généralement 1 par base de données.
	private SessionFactory factory;

	
    /**
     * @see Filter#init(FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException {
    	// Créer la première fois lors de l'initialisation 
		this.factory = new Configuration().configure().buildSessionFactory();
    }

    


	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 * dès que le mapping de l'url est bon on rentre là dedans
	 */
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain reponse)
			throws IOException, ServletException {
		
		// A L'entrée ouvrir une session correspondant à la factory
    	// Populer la session hibernate dans la requete
		Session session = this.factory.openSession();
		// Downstream code must use this exact attribute name, and request scope ties the session's
		// life to this single request.
		servletRequest.setAttribute("hibernate.session", session);

		
		// The finally block closes the session even when the chain throws, so a session does not
		// outlive its request.
		try {
			// A LA SORTIE FERMER LA SESSION CORRESPONDANTE ouverte si la session existe
			reponse.doFilter(servletRequest, servletResponse);
		} finally {
			// what ever happen => ferme la session
			// la fermer que si elle est ouverte ! (sinon org.hibernate.SessionException: Session is closed!)
			if (session!=null) {
				if (session.isOpen()) {
					session.close();
					// Statistics are logged only when this filter did the closing; if downstream
					// code already closed the session, no summary is written for that request.
					Statistics statistics = this.factory.getStatistics();
					statistics.logSummary();
				}
			}
		}
	}

	/**
	 * @see Filter#destroy()
	 */
	public void destroy() {
		this.factory.close();
	}


	
}
