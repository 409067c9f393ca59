package norverio.asoftventas.Modelos;

/**
 * Vendedor mostrado en la cabecera del menú lateral.
 */
public class User {

    String name;
    String email;

    public User(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
