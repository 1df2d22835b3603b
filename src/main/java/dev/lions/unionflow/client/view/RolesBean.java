/*
 * Keeps, per user session, an in-memory list of roles and serves the roles page with counts, a
 * filtered view, a form object for new roles and the role picked for viewing or editing. The list
 * starts empty and grows only through creerRole, which stamps a code, colour, status and date on
 * the form object before appending it. Every statistic and getRolesFiltres recomputes from the
 * list on each call, so they reflect an addition at once. The nested Role class formats its own
 * labels, severities and date, and builds its detail lists only when voirRole calls
 * chargerDetailsComplets. Permission and Utilisateur are plain code/label and name/first-name
 * pairs.
 */
package dev.lions.unionflow.client.view;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Bean pour la gestion des rôles et permissions UnionFlow
 *
 * <p>Gère la logique métier de la page de gestion des rôles, incluant :
 *
 * <ul>
 *   <li>Gestion des rôles système et personnalisés
 *   <li>Statistiques et métriques des rôles
 *   <li>Filtrage et recherche
 * </ul>
 */
@Named("rolesBean")
@SessionScoped
public class RolesBean implements Serializable {

  private static final long serialVersionUID = 1L;

  /** Types de rôles disponibles */
  public enum TypeRole {
    /**
     * Only SYSTEME changes behaviour: isModifiable and isSupprimable both return false for it.
     */
    SYSTEME,
    PERSONNALISE,
    TEMPORAIRE
  }

  /** Statuts des rôles */
  public enum StatutRole {
    /**
     * Only ACTIF is counted by getRolesActifs, and creerRole gives every new role this status.
     */
    ACTIF,
    INACTIF,
    SUSPENDU
  }

  // Propriétés
  private List<Role> roles;
  /**
   * Set by voirRole, modifierRole and gererUtilisateurs. Only voirRole also loads the detail
   * lists, so after the other two those lists may be null or left from an earlier view.
   */
  private Role roleSelectionne;
  /**
   * Form-backing object: creerRole appends this exact instance and then replaces it, so later form
   * edits never reach a role already in the list.
   */
  private Role nouveauRole;

  // Filtres
  private String filtreNom = "";
  /**
   * Holds an enum constant name such as SYSTEME, compared exactly, so case matters. An empty
   * string disables the criterion, as for filtreStatut.
   */
  private String filtreType = "";
  private String filtreStatut = "";

  /** Constructeur */
  public RolesBean() {
    // The new form object starts with an empty permissions list, so views can bind to it before
    // any role exists.
    this.nouveauRole = new Role();
    initialiserDonnees();
  }

  /** Initialise une liste de rôles vide */
  private void initialiserDonnees() {
    roles = new ArrayList<>();
  }

  // Getters pour les statistiques
  public int getTotalRoles() {
    return roles.size();
  }

  public int getRolesActifs() {
    // INACTIF and SUSPENDU roles are left out here but still count in getTotalRoles.
    return (int) roles.stream().filter(r -> r.getStatut() == StatutRole.ACTIF).count();
  }

  public int getUtilisateursAvecRoles() {
    // Sums each role's nombreUtilisateurs, so it counts assignments. Roles with 3 and 5 users give
    // 8, even if one person holds both.
    return roles.stream().mapToInt(Role::getNombreUtilisateurs).sum();
  }

  public int getPermissionsUniques() {
    // Collecting into a set drops repeated codes: [AUDIT, RAPPORTS] and [AUDIT] give 2.
    return roles.stream().flatMap(r -> r.getPermissions().stream()).collect(Collectors.toSet()).size();
  }

  // Méthodes de filtrage
  public List<Role> getRolesFiltres() {
    // Builds a new list on every call, keeping the order in which roles were added.
    return roles.stream().filter(this::correspondAuxFiltres).collect(Collectors.toList());
  }

  private boolean correspondAuxFiltres(Role role) {
    // The name filter is a case-insensitive substring match on either the name or the description,
    // so 'adm' matches a role named 'Administrateur'.
    boolean nomOk =
        filtreNom.isEmpty()
            || role.getNom().toLowerCase().contains(filtreNom.toLowerCase())
            || role.getDescription().toLowerCase().contains(filtreNom.toLowerCase());

    boolean typeOk = filtreType.isEmpty() || role.getType().name().equals(filtreType);

    boolean statutOk = filtreStatut.isEmpty() || role.getStatut().name().equals(filtreStatut);

    // The three criteria are combined with AND. With all filters empty, every role passes.
    return nomOk && typeOk && statutOk;
  }

  /**
   * Empty strings, not null, are restored because correspondAuxFiltres calls isEmpty on each
   * filter.
   */
  public void reinitialiserFiltres() {
    filtreNom = "";
    filtreType = "";
    filtreStatut = "";
  }

  /** Méthodes d'action sur les rôles */
  public void voirRole(Role role) {
    // The details are rebuilt on every call, replacing any lists from an earlier view of the same
    // role.
    this.roleSelectionne = role;
    // Charger les détails complets du rôle
    role.chargerDetailsComplets();
  }

  /**
   * Unlike voirRole, this leaves the role's detail lists untouched.
   */
  public void modifierRole(Role role) {
    this.roleSelectionne = role;
  }

  public void gererUtilisateurs(Role role) {
    this.roleSelectionne = role;
  }

  public void creerRole() {
    // An empty name stops creation silently: nothing is added and the form object is kept as is.
    if (nouveauRole.getNom().isEmpty()) {
      return;
    }

    // Générer le code automatiquement
    nouveauRole.setCode(genererCodeRole(nouveauRole.getNom()));
    // The colour is drawn at random from ten presets, so two roles may share one. The text colour
    // is always white.
    nouveauRole.setCouleurFond(genererCouleurAleatoire());
    nouveauRole.setCouleurTexte("#ffffff");
    // Status, date and author are set here and override whatever the form held for them.
    nouveauRole.setStatut(StatutRole.ACTIF);
    nouveauRole.setDateModification(LocalDateTime.now());
    nouveauRole.setModifiePar("Utilisateur Courant");

    // Ajouter à la liste
    roles.add(nouveauRole);

    // Réinitialiser le formulaire
    nouveauRole = new Role();
  }

  private String genererCodeRole(String nom) {
    // Upper-cases the name, turns every character outside A-Z and 0-9 into an underscore, then
    // merges runs of underscores. For example, 'Vice - Président' becomes 'VICE___PR_SIDENT', then
    // 'VICE_PR_SIDENT'. Accented letters are therefore replaced, not kept.
    return nom.toUpperCase().replaceAll("[^A-Z0-9]", "_").replaceAll("_{2,}", "_");
  }

  private String genererCouleurAleatoire() {
    String[] couleurs = {
      "#ff6b6b", "#4ecdc4", "#45b7d1", "#96ceb4", "#feca57", "#a55eea", "#fd79a8", "#6c5ce7", "#74b9ff", "#00b894"
    };
    Random random = new Random();
    // nextInt(length) yields 0 to 9, which is always a valid index into the array.
    return couleurs[random.nextInt(couleurs.length)];
  }

  /** Obtient la liste des permissions disponibles */
  public List<Permission> getPermissionsDisponibles() {
    // A fresh list of 13 entries is built on each call. Its codes are the same keys that
    // getLibellePermission maps to labels.
    List<Permission> permissions = new ArrayList<>();
    permissions.add(new Permission("GESTION_COMPLETE", "Gestion Complète"));
    permissions.add(new Permission("ADMIN_SYSTEME", "Administration Système"));
    permissions.add(new Permission("GESTION_USERS", "Gestion des Utilisateurs"));
    permissions.add(new Permission("GESTION_ORGS", "Gestion des Organisations"));
    permissions.add(new Permission("GESTION_MEMBRES", "Gestion des Membres"));
    permissions.add(new Permission("GESTION_EVENTS", "Gestion des Événements"));
    permissions.add(new Permission("COMPTABILITE", "Comptabilité"));
    permissions.add(new Permission("COTISATIONS", "Cotisations"));
    permissions.add(new Permission("DOCUMENTS", "Documents"));
    permissions.add(new Permission("COMMUNICATIONS", "Communications"));
    permissions.add(new Permission("RAPPORTS", "Rapports"));
    permissions.add(new Permission("AUDIT", "Audit"));
    permissions.add(new Permission("CONSULTATION", "Consultation"));
    return permissions;
  }

  // Getters/Setters
  public String getFiltreNom() {
    return filtreNom;
  }

  public void setFiltreNom(String filtreNom) {
    this.filtreNom = filtreNom;
  }

  public String getFiltreType() {
    return filtreType;
  }

  public void setFiltreType(String filtreType) {
    this.filtreType = filtreType;
  }

  public String getFiltreStatut() {
    return filtreStatut;
  }

  public void setFiltreStatut(String filtreStatut) {
    this.filtreStatut = filtreStatut;
  }

  public Role getRoleSelectionne() {
    return roleSelectionne;
  }

  public void setRoleSelectionne(Role roleSelectionne) {
    this.roleSelectionne = roleSelectionne;
  }

  public Role getNouveauRole() {
    return nouveauRole;
  }

  public void setNouveauRole(Role nouveauRole) {
    this.nouveauRole = nouveauRole;
  }

  /** Classe représentant un rôle */
  public static class Role implements Serializable {
    private String code;
    private String nom;
    private String description;
    private TypeRole type;
    private StatutRole statut;
    private String icone;
    private String couleurFond;
    private String couleurTexte;
    private List<String> permissions;
    private int nombreUtilisateurs;
    private LocalDateTime dateModification;
    private String modifiePar;

    // Propriétés calculées/détaillées
    private List<Permission> permissionsDetaillees;
    private List<Utilisateur> utilisateursAssignes;

    public Role() {
      // An empty list lets the stream-based statistics and counters work on a role built by the
      // form.
      this.permissions = new ArrayList<>();
    }

    public Role(
        String code,
        String nom,
        String description,
        TypeRole type,
        StatutRole statut,
        String icone,
        String couleurFond,
        String couleurTexte,
        List<String> permissions,
        int nombreUtilisateurs,
        LocalDateTime dateModification,
        String modifiePar) {
      this.code = code;
      this.nom = nom;
      this.description = description;
      this.type = type;
      this.statut = statut;
      this.icone = icone;
      this.couleurFond = couleurFond;
      this.couleurTexte = couleurTexte;
      // A null permissions argument is replaced by an empty list, giving the same starting state
      // as the no-arg constructor.
      this.permissions = permissions != null ? permissions : new ArrayList<>();
      this.nombreUtilisateurs = nombreUtilisateurs;
      this.dateModification = dateModification;
      this.modifiePar = modifiePar;
    }

    /** Charge les détails complets du rôle */
    public void chargerDetailsComplets() {
      // Charger les permissions détaillées
      this.permissionsDetaillees = new ArrayList<>();
      // Each stored code becomes a Permission carrying its label, in the same order as the
      // permissions list.
      for (String perm : permissions) {
        this.permissionsDetaillees.add(new Permission(perm, getLibellePermission(perm)));
      }

      // Charger les utilisateurs assignés
      this.utilisateursAssignes = new ArrayList<>();
      // At most ten entries are built. A nombreUtilisateurs of 25 gives 10, while 0 or a negative
      // count gives an empty list.
      for (int i = 0; i < Math.min(nombreUtilisateurs, 10); i++) {
        utilisateursAssignes.add(new Utilisateur("Utilisateur " + (i + 1), "Test"));
      }
    }

    private String getLibellePermission(String code) {
      Map<String, String> libelles = new HashMap<>();
      libelles.put("GESTION_COMPLETE", "Gestion Complète");
      libelles.put("ADMIN_SYSTEME", "Administration Système");
      libelles.put("GESTION_USERS", "Gestion des Utilisateurs");
      libelles.put("GESTION_ORGS", "Gestion des Organisations");
      libelles.put("GESTION_MEMBRES", "Gestion des Membres");
      libelles.put("GESTION_EVENTS", "Gestion des Événements");
      libelles.put("COMPTABILITE", "Comptabilité");
      libelles.put("COTISATIONS", "Cotisations");
      libelles.put("DOCUMENTS", "Documents");
      libelles.put("COMMUNICATIONS", "Communications");
      libelles.put("RAPPORTS", "Rapports");
      libelles.put("AUDIT", "Audit");
      libelles.put("CONSULTATION", "Consultation");
      // An unknown code serves as its own label, so 'EXPORT' comes back as 'EXPORT'.
      return libelles.getOrDefault(code, code);
    }

    // Méthodes d'affichage
    public String getTypeLibelle() {
      switch (type) {
        case SYSTEME:
          return "Système";
        case PERSONNALISE:
          return "Personnalisé";
        case TEMPORAIRE:
          return "Temporaire";
        default:
          return type.name();
      }
    }

    public String getTypeSeverity() {
      switch (type) {
        case SYSTEME:
          return "danger";
        case PERSONNALISE:
          return "info";
        case TEMPORAIRE:
          return "warning";
        default:
          return "secondary";
      }
    }

    public String getStatutLibelle() {
      switch (statut) {
        case ACTIF:
          return "Actif";
        case INACTIF:
          return "Inactif";
        case SUSPENDU:
          return "Suspendu";
        default:
          return statut.name();
      }
    }

    /**
     * INACTIF and the default branch share 'secondary', so only ACTIF and SUSPENDU get their own
     * keywords.
     */
    public String getStatutSeverity() {
      switch (statut) {
        case ACTIF:
          return "success";
        case INACTIF:
          return "secondary";
        case SUSPENDU:
          return "warning";
        default:
          return "secondary";
      }
    }

    public List<String> getPermissionsPrincipales() {
      // Keeps the first three codes in list order. A role with five permissions shows three here,
      // while getPermissionsCount still reports 5.
      return permissions.stream().limit(3).collect(Collectors.toList());
    }

    public int getPermissionsCount() {
      return permissions.size();
    }

    public String getDateModificationFormatee() {
      // Drops the time of day. Day and month are zero-padded to two digits and the year has four.
      return dateModification.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    public boolean isModifiable() {
      // System roles are the only ones locked against editing.
      return type != TypeRole.SYSTEME;
    }

    public boolean isSupprimable() {
      // Deletion also requires that no users are assigned, so a custom role with 1 user is
      // modifiable but not deletable.
      return type != TypeRole.SYSTEME && nombreUtilisateurs == 0;
    }

    // Getters/Setters
    public String getCode() {
      return code;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public String getNom() {
      return nom;
    }

    public void setNom(String nom) {
      this.nom = nom;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public TypeRole getType() {
      return type;
    }

    public void setType(TypeRole type) {
      this.type = type;
    }

    public StatutRole getStatut() {
      return statut;
    }

    public void setStatut(StatutRole statut) {
      this.statut = statut;
    }

    public String getIcone() {
      return icone;
    }

    public void setIcone(String icone) {
      this.icone = icone;
    }

    public String getCouleurFond() {
      return couleurFond;
    }

    public void setCouleurFond(String couleurFond) {
      this.couleurFond = couleurFond;
    }

    public String getCouleurTexte() {
      return couleurTexte;
    }

    public void setCouleurTexte(String couleurTexte) {
      this.couleurTexte = couleurTexte;
    }

    /**
     * Returns the field itself, so a caller that adds codes to this list changes the role and the
     * bean's statistics directly.
     */
    public List<String> getPermissions() {
      return permissions;
    }

    public void setPermissions(List<String> permissions) {
      this.permissions = permissions;
    }

    public int getNombreUtilisateurs() {
      return nombreUtilisateurs;
    }

    public void setNombreUtilisateurs(int nombreUtilisateurs) {
      this.nombreUtilisateurs = nombreUtilisateurs;
    }

    public LocalDateTime getDateModification() {
      return dateModification;
    }

    public void setDateModification(LocalDateTime dateModification) {
      this.dateModification = dateModification;
    }

    public String getModifiePar() {
      return modifiePar;
    }

    public void setModifiePar(String modifiePar) {
      this.modifiePar = modifiePar;
    }

    /**
     * Null until chargerDetailsComplets has run at least once for this role.
     */
    public List<Permission> getPermissionsDetaillees() {
      return permissionsDetaillees;
    }

    public List<Utilisateur> getUtilisateursAssignes() {
      return utilisateursAssignes;
    }
  }

  /** Classe représentant une permission */
  public static class Permission implements Serializable {
    /**
     * Holds the same kind of code that Role.permissions stores, with libelle as the label shown
     * for it.
     */
    private String code;
    private String libelle;

    public Permission(String code, String libelle) {
      this.code = code;
      this.libelle = libelle;
    }

    // Getters
    public String getCode() {
      return code;
    }

    public String getLibelle() {
      return libelle;
    }
  }

  /** Classe représentant un utilisateur assigné */
  public static class Utilisateur implements Serializable {
    private String nom;
    private String prenom;

    public Utilisateur(String nom, String prenom) {
      this.nom = nom;
      this.prenom = prenom;
    }

    // Getters
    public String getNom() {
      return nom;
    }

    public String getPrenom() {
      return prenom;
    }
  }
}
