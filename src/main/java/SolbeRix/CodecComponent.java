package SolbeRix;

/**
 * Base of the coding components; keeps the object that owns the component.
 **/
public abstract class CodecComponent
{
    protected Object owner;

    protected CodecComponent(Object owner)
    {
        this.owner = owner;
    }
}
