// Stand-in for the host framework: a complex value with fixed properties.
package javax.baja.sys;

public abstract class BStruct extends BComplex
{
}
