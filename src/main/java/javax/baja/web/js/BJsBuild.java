/*
 * Describes one JavaScript build as an abstract singleton holding an id, the files it produces and
 * the ids of the builds it depends on. forId finds a build by scanning the registry for concrete
 * subtypes and comparing each instance's id. Dependencies are kept as ids and resolved through
 * forId only when getDependentBuilds is called.
 */
package javax.baja.web.js;

import java.util.Arrays;
import java.util.Optional;

import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebDev;

/**
 * Defines a JavaScript build resource.
 *
 */
public abstract class BJsBuild
  extends BSingleton
{
  public static final Type TYPE = Sys.loadType(BJsBuild.class);

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------------
// Type
//-------------------------------------------------------------------------

  public Type getType() { return TYPE; }

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Factory
////////////////////////////////////////////////////////////////

  /**
   * Find the concrete registered build with the given id, if any.
   */
  public static Optional<BJsBuild> forId( String id )
  {
    if( id == null )
    {
      // A null id matches nothing and returns empty, so the loop never calls equals on null.
      return Optional.empty();
    }
    // Each concrete registered subtype is instantiated and checked in registry order. The first
    // matching id wins, so if two builds share an id, the one listed later is never returned.
    for( TypeInfo typeInfo : Sys.getRegistry().getTypes( TYPE.getTypeInfo() ) )
    {
      if( !typeInfo.isAbstract() )
      {
        BJsBuild instance = (BJsBuild) typeInfo.getInstance();
        if( id.equals( instance.getId() ) )
        {
          return Optional.of( instance );
        }
      }
    }
    return Optional.empty();
  }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  private static final String[] EMPTY = new String[0];

  /**
   * Any null, abstract or non-BJsBuild entry rejects the whole array; otherwise each type becomes
   * its singleton's id, in the same order.
   */
  private static String[] typesToDependencies( final Type[] types )
  {
    return Arrays.stream( types ).map( t ->
    {
      if( t == null || t.isAbstract() || !t.is( TYPE ) )
      {
        throw new IllegalArgumentException( "array of BJsBuild types required" );
      }
      return ((BJsBuild) t.getInstance() ).getId();
    } ).toArray( String[]::new );
  }

  protected BJsBuild( String   id, BOrd[]  builtFiles )
  {
    // A build with no dependencies shares the one empty array.
    this(id, builtFiles, EMPTY );
  }

  protected BJsBuild( String   id, BOrd[]  builtFiles, String[] dependentBuilds )
  {
    // Only id and builtFiles are checked: id must be non-null and builtFiles must hold at least
    // one entry.
    if( id == null )
    {
      throw new IllegalArgumentException( "id required" );
    }

    if( builtFiles == null || builtFiles.length == 0 )
    {
      throw new IllegalArgumentException( "built files required" );
    }

    this.id                 = id;
    this.builtFiles         = builtFiles;
    this.dependentBuilds    = dependentBuilds;
  }

  protected BJsBuild( String   id, BOrd[]  builtFiles, Type[] dependentTypes )
  {
    this( id, builtFiles, typesToDependencies( dependentTypes ) );
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  /**
   * Get the id used for the build.
   */
  public String getId()
  {
    return id;
  }

  /**
   * Get the built module files.
   */
  public BOrd[] getBuiltFiles()
  {
    // A copy is returned, so callers cannot change the stored array.
    return builtFiles.clone();
  }

  /**
   * Get the registered builds that this build depends on.
   */
  public BJsBuild[] getDependentBuilds()
  {
    // Ids with no registered build are dropped, so the result can be shorter than the declared
    // dependency list.
    return Arrays.stream( dependentBuilds )
                 .map( dependentId -> BJsBuild.forId( dependentId ) )
                 .filter( Optional::isPresent )
                 .map( Optional::get )
                 .toArray( BJsBuild[]::new );
  }

  public boolean isWebDevEnabled()
  {
    // The web development setting is looked up through WebDev using this build's id.
    return WebDev.get( getId() ).isEnabled();
  }

  private final String   id;
  private final BOrd[]   builtFiles;
  private final String[] dependentBuilds;
  
}
