/*
 * Checks that a list is non-empty: every kind returns true exactly when the list has at least one
 * element, so an empty list fails and a list holding a single null passes. Kinds differ only in
 * which Div class field they read before the check. They are grouped in threes, with kind 3n
 * reading the base class and 3n+1 and 3n+2 reading its template.
 */
package app.callbacks

import com.yandex.div.internal.parser.ListValidator
import com.yandex.div2.DivAppearanceSetTransition
import com.yandex.div2.DivAppearanceSetTransitionTemplate
import com.yandex.div2.DivChangeSetTransition
import com.yandex.div2.DivChangeSetTransitionTemplate
import com.yandex.div2.DivCollectionItemBuilder
import com.yandex.div2.DivCollectionItemBuilderTemplate
import com.yandex.div2.DivContainer
import com.yandex.div2.DivContainerTemplate
import com.yandex.div2.DivCustom
import com.yandex.div2.DivCustomTemplate
import com.yandex.div2.DivData
import com.yandex.div2.DivDataTemplate
import com.yandex.div2.DivFixedLengthInputMask
import com.yandex.div2.DivFixedLengthInputMaskTemplate
import com.yandex.div2.DivGallery
import com.yandex.div2.DivGalleryTemplate
import com.yandex.div2.DivGifImage
import com.yandex.div2.DivGifImageTemplate
import com.yandex.div2.DivGrid
import com.yandex.div2.DivGridTemplate

/**
 * Holds no list state; kind alone picks the branch, and it is fixed at construction.
 */
class SizeValidator(val kind: Int) : ListValidator<Any?> {

    /**
     * The result depends only on list size, never on the elements, so sizes 0, 1 and 5 give false,
     * true and true.
     */
    override fun isValid(list: List<Any?>): Boolean {
        when (kind) {
            // Kinds 0 to 2 belong to DivAppearanceSetTransition and its template.
            0 -> {
                val listValidator = DivAppearanceSetTransition.d_3
                return list.size >= 1
            }

            1 -> {
                val listValidator = DivAppearanceSetTransitionTemplate.b
                return list.size >= 1
            }

            2 -> {
                val listValidator = DivAppearanceSetTransitionTemplate.b
                return list.size >= 1
            }

            // Kinds 3 to 5 belong to DivChangeSetTransition and its template.
            3 -> {
                val listValidator = DivChangeSetTransition.d_3
                return list.size >= 1
            }

            4 -> {
                val listValidator = DivChangeSetTransitionTemplate.b
                return list.size >= 1
            }

            5 -> {
                val listValidator = DivChangeSetTransitionTemplate.b
                return list.size >= 1
            }

            // Kinds 6 to 8 belong to DivCollectionItemBuilder and its template.
            6 -> {
                val listValidator = DivCollectionItemBuilder.e
                return list.size >= 1
            }

            7 -> {
                val listValidator = DivCollectionItemBuilderTemplate.d_3
                return list.size >= 1
            }

            8 -> {
                val listValidator = DivCollectionItemBuilderTemplate.d_3
                return list.size >= 1
            }

            // Kinds 9 to 11 belong to DivContainer and its template.
            9 -> {
                val listValidator = DivContainer.S
                return list.size >= 1
            }

            10 -> {
                val listValidator = DivContainerTemplate.Q
                return list.size >= 1
            }

            11 -> {
                val listValidator = DivContainerTemplate.Q
                return list.size >= 1
            }

            // Kinds 12 to 14 belong to DivCustom and its template.
            12 -> {
                val listValidator = DivCustom.G
                return list.size >= 1
            }

            13 -> {
                val listValidator = DivCustomTemplate.E
                return list.size >= 1
            }

            14 -> {
                val listValidator = DivCustomTemplate.E
                return list.size >= 1
            }

            // Kinds 15 to 17 belong to DivData and its template.
            15 -> {
                val listValidator = DivData.h
                return list.size >= 1
            }

            16 -> {
                val listValidator = DivDataTemplate.g
                return list.size >= 1
            }

            17 -> {
                val listValidator = DivDataTemplate.g
                return list.size >= 1
            }

            // Kinds 18 to 20 belong to DivFixedLengthInputMask and its template.
            18 -> {
                val listValidator = DivFixedLengthInputMask.f
                return list.size >= 1
            }

            19 -> {
                val listValidator = DivFixedLengthInputMaskTemplate.e
                return list.size >= 1
            }

            20 -> {
                val listValidator = DivFixedLengthInputMaskTemplate.e
                return list.size >= 1
            }

            // Kinds 21 to 23 belong to DivGallery and its template.
            21 -> {
                val listValidator = DivGallery.O
                return list.size >= 1
            }

            22 -> {
                val listValidator = DivGalleryTemplate.M
                return list.size >= 1
            }

            23 -> {
                val listValidator = DivGalleryTemplate.M
                return list.size >= 1
            }

            // Kinds 24 to 26 belong to DivGifImage and its template.
            24 -> {
                val listValidator = DivGifImage.P
                return list.size >= 1
            }

            25 -> {
                val listValidator = DivGifImageTemplate.O
                return list.size >= 1
            }

            26 -> {
                val listValidator = DivGifImageTemplate.O
                return list.size >= 1
            }

            // Kind 27 reads DivGrid; kind 28 and the else branch read DivGridTemplate.
            27 -> {
                val listValidator = DivGrid.M
                return list.size >= 1
            }

            28 -> {
                val listValidator = DivGridTemplate.K
                return list.size >= 1
            }

            else -> {
                // Kind 29 and any unlisted value, including negatives, land here and use the same
                // size check.
                val listValidator = DivGridTemplate.K
                return list.size >= 1
            }
        }
    }
}
