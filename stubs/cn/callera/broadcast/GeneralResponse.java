// Stand-in for the maker's framework class cn.callera.broadcast.GeneralResponse, which no registry serves.
package cn.callera.broadcast;

/**
 * Base class of what a controller method returns to the client.
 */
public class GeneralResponse {
}
