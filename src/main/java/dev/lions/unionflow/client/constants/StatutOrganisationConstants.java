/*
 * Holds the status codes of an organisation as string constants. The private constructor stops the
 * class from being instantiated.
 */
package dev.lions.unionflow.client.constants;

public final class StatutOrganisationConstants {
  public static final String ACTIVE = "ACTIVE";
  public static final String INACTIVE = "INACTIVE";
  public static final String SUSPENDUE = "SUSPENDUE";
  public static final String EN_CREATION = "EN_CREATION";
  public static final String DISSOUTE = "DISSOUTE";

  private StatutOrganisationConstants() {
    // Classe utilitaire
  }
}
