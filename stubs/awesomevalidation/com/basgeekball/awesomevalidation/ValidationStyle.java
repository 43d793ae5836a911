// Stand-in for the AwesomeValidation library, which no registry here serves: only what the app calls.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
