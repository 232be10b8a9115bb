// Stand-in for the host framework: a value of which a type has one instance.
package javax.baja.sys;

public abstract class BSingleton extends BValue
{
}
