// Stand-in for the maker's framework class cn.callera.broadcast.MultiGeneralController, which no registry serves.
package cn.callera.broadcast;

/**
 * Base class of controllers; the host calls their methods as requests of a session (see
 * {@link RequestUtils}).
 */
public abstract class MultiGeneralController {
}
