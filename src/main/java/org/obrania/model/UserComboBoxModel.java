/*
 * Raw DefaultComboBoxModel subtype that adds no behavior beyond a serialization id.
 */
package org.obrania.model;

import javax.swing.DefaultComboBoxModel;

public class UserComboBoxModel extends DefaultComboBoxModel {

    private static final long serialVersionUID = 1L;

}
