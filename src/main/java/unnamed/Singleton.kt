/*
 * Keeps one shared instance whose mutable fields hold loan-application data; the private
 * constructor lets only Holder create it, and the lazy companion property reads Holder on first
 * access.
 */
package unnamed

import com.beust.klaxon.JsonArray
import org.json.JSONObject

class Singleton private constructor() {
    var loanApp:JSONObject = JSONObject()
    var loanType:String? = null
    var zipCode:String? = null
    var propertyPrice:Float? = null
    var paymentAmount:Float? = null
    var percentage:Float? = null
    var creditScore:String? = null
    var isMilitary:String? = null
    var jsonArray : JsonArray<*>? = null

    private object Holder {
        private val singleton = Singleton()
        val instance: Singleton get() = singleton
    }

    init {
        // Runs once, because Holder is the only caller of the private constructor.
        println("This ($this) is a singleton")
    }

    companion object {
        val instance: Singleton by lazy { Holder.instance }
    }
}
