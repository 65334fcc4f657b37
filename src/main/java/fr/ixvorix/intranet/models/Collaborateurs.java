/*
 * Plain list of Collaborateur objects that adds no members to ArrayList.
 */
package fr.ixvorix.intranet.models;

import java.util.ArrayList;

public class Collaborateurs extends ArrayList<Collaborateur> {
}
