package dev.lions.unionflow.client.validation;

/**
 * Groupes de validation des contraintes
 */
public class ValidationGroups {

  /** Validation pour la création basique */
  public interface CreateMember {
  }

  /** Validation pour l'inscription complète */
  public interface FullRegistration {
  }

  /** Validation pour l'inscription rapide */
  public interface QuickRegistration {
  }

  /** Validation pour la mise à jour */
  public interface UpdateMember {
  }

  /** Validation pour la création d'association */
  public interface CreateAssociation {
  }

  /** Validation pour la mise à jour d'association */
  public interface UpdateAssociation {
  }

  /** Validation pour l'import en masse */
  public interface BulkImport {
  }

  /** Validation pour les données administratives */
  public interface AdminData {
  }
}
