package SolbeRix;

/**
 * Something that settings objects and result sets can be handed to (SettingsBase.apply,
 * ResultSet.accept). It declares no members: each implementation decides what it visits.
 */
public interface Visitor
{
}
