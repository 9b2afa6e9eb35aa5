// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.inapp

class SimpleIamPresentationModel(
    val titleText: String,
    val bodyText: String?,
    val imageUrl: String?,
    val backgroundColor: String?,
    val textColor: String?,
    val ctas: List<ButtonIamCta>,
)
