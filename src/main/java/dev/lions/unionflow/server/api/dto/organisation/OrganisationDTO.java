package dev.lions.unionflow.server.api.dto.organisation;

import java.io.Serializable;
import java.util.UUID;
import lombok.Data;

/**
 * DTO d'une organisation (identifiant, nom, ville) pour les listes de choix
 */
@Data
public class OrganisationDTO implements Serializable {

  /**
   * An explicit serial version keeps serialized instances readable as long as the fields stay the
   * same.
   */
  private static final long serialVersionUID = 1L;

  private UUID id;
  private String nom;
  private String ville;
}
