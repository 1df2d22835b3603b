/*
 * Starts the Quarkus runtime from main, which then calls run. run logs startup messages and then
 * blocks until shutdown is requested, so the client server keeps running until then.
 */
package dev.lions.unionflow.client;

import io.quarkus.runtime.Quarkus;
import io.quarkus.runtime.QuarkusApplication;
import io.quarkus.runtime.annotations.QuarkusMain;

import jakarta.enterprise.context.ApplicationScoped;

import org.jboss.logging.Logger;

/** Application principale UnionFlow Client. Point d'entrée pour le serveur client */
@QuarkusMain
@ApplicationScoped
public class UnionFlowClientApplication implements QuarkusApplication {

  private static final Logger LOG = Logger.getLogger(UnionFlowClientApplication.class);

  public static void main(String... args) {
    Quarkus.run(UnionFlowClientApplication.class, args);
  }

  @Override
  public int run(String... args) throws Exception {
    LOG.info("UnionFlow Client d\u00e9marr\u00e9 avec succ\u00e8s!");
    LOG.info("Interface web disponible sur http://localhost:8082");
    LOG.info("Page d'accueil sur http://localhost:8082/index.xhtml");

    // Blocks until the application is asked to stop; returning from run earlier would end the
    // application, and the returned 0 becomes the exit code.
    Quarkus.waitForExit();
    return 0;
  }
}
