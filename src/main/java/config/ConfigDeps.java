package config;

public interface ConfigDeps {
}
