package app.device

import android.graphics.Bitmap

import java.io.IOException

object InputValidator {
    fun hasBitmap(img: Bitmap?): Boolean {
        if (img == null) {
            return false
        }
        return true
    }

    fun matchesPattern(input: String): Boolean {
        val regexPattern = StringDecoder.decode("", 187).toRegex()
        return regexPattern.matches(input)
    }

    @Throws(IOException::class)
    fun isValidPhone(phone: String): Boolean {
        if (!StringDecoder.decode("", 109).toRegex().matches(phone)) {
            return false
        }

        // оставляем только цифры номера
        val filtered = phone.filter { it.isDigit() }

        // проверяем номер из 11 цифр без первой цифры, либо номер из 10 цифр целиком
        val hasCountryCode = filtered.length == 11 && filtered.contains("")
        if (hasCountryCode) {
            val pureRuPhone = filtered.drop(1)
            return pureRuPhone.matches(StringDecoder.decode("", 3).toRegex())
        } else if (filtered.length == 10) {
            return filtered.matches(StringDecoder.decode("", 3).toRegex())
        }
        return false
    }

    fun isValidName(name: String): Boolean {
        // имя не пустое после обрезки пробелов и длиной от 2 до 30 символов
        if (name.trim().length > 0 && name.length in 2..30) {
            return true
        } else {
            return false
        }
    }

}
